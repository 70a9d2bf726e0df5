/*
 * Shows a centered panel image with five selectable slots and, on the first slot, the hint text
 * for the current quest. paint draws the panel and outlines selectedSlot, handleKey moves
 * selectedSlot back or forward from keys or taps on two buttons, and drawWrappedText breaks the
 * hint into lines. paint's highlight and handleKey both return early when
 * GameCanvas.pointerEnabled is false, so then only the background is drawn and the slot never
 * changes. The image is loaded on construction and unloadImage drops it, after which paint must
 * not be called.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HintPanel {
    private Image image;
    /**
     * Quest hints indexed by GameCanvas.questIndex, which must stay below 16 for slot 0 to draw.
     */
    private String[] hints = {"历练-打听大会换址的信息。", "调查美食森林-前往美食森林寻找线索。", "证明自己-做一件证明自己的事情。", "饺子的兄弟-帮助饺子寻找他的兄弟。", "调查东洋村-前往东洋村寻找消息。",
                             "仔细侦查-一定要查处东洋村的秘密。", "调查屠杀鲸鱼的消息-不可想象这样做的后果。", "教训东洋村-先给他们点教训。", "调查欢乐之都-欢乐之都中一定有什么秘密。"
                             , "元宵的朋友-又是一个找朋友的...", "教训老馅饼-给他的颜色看看。", "调查恶魔之都-抓紧时间查出真相。", "配方-找到贪婪药的配方。", "解药-找到制作解药的材料。"
                             , "讨伐芝华士博士-抓住他，揍他。", "讨伐芝华士博士-一定抓住他，狠狠地揍他。"};
    /**
     * Outlined slot, kept within 0 to 4 by handleKey; starts at 0.
     */
    private int selectedSlot;
	HintPanel(){
        Font.getDefaultFont();
        this.image = GameCanvas.loadImage("/game/ui_30.png");
	}
	
	public final void unloadImage(){
        this.image = null;
	}
    public final void paint(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Subtraction binds before the shift, so this is (240 - width) / 2, centering the image on
        // the screen.
        graphics.drawImage(this.image, 240 - this.image.getWidth() >> 1, 320 - this.image.getHeight() >> 1, 0);
        int left = 240 - this.image.getWidth() >> 1;
        int top = 320 - this.image.getHeight() >> 1;
        graphics.setColor(16777215);
        // Hint text starts 29 pixels right of and 160 below the panel's top-left corner.
        int textX = left + 29;
        int textY = top + 160;
        if (!GameCanvas.pointerEnabled)
            return;
        // highlight the selected slot; slot 0 also shows the current quest hint
        switch (this.selectedSlot) {
        case 0:
            graphics.drawRect(left + 36, top + 64, 26, 24);
            if (GameCanvas.questIndex >= 0)
                drawWrappedText(graphics, this.hints[GameCanvas.questIndex], 160, textX, textY, 18);
            break;
        case 1:
            graphics.drawRect(left + 80, top + 58, 29, 40);
            break;
        case 2:
            graphics.drawRect(left + 118, top + 64, 61, 35);
            break;
        case 3:
            graphics.drawRect(left + 44, top + 107, 37, 33);
            break;
        case 4:
            graphics.drawRect(left + 90, top + 102, 63, 39);
        }
    }

    // Draws the text line by line, breaking at '\n' or where a line would exceed maxWidth
    public static void drawWrappedText(Graphics graphics, String text, int maxWidth, int x, int y, int lineHeight) {
        // Each pass draws one line and drops it from text until the remainder fits.
        while (true){
        	// Stays 0 when the scan reaches the end with no newline or overflow, so the rest fits
        	// on one line; it is also 0 if the very first character is wider than maxWidth, and
        	// the rest is then drawn unbroken.
        	int breakIndex = 0;
            String line;
            Font font = graphics.getFont();
            int lineWidth = 0;
            int i = 0;
            for (; i < text.length(); i++) {
            	char c;
                if ((c = text.charAt(i)) == '\n') {
                    breakIndex = i + 1;
                    break;
                }
                lineWidth += font.charWidth(c);
                if (lineWidth <= maxWidth)
                    continue;
                // The overflowing character starts the next line; with maxWidth 160 and characters
                // 12 wide, the 14th character brings the width to 168, so 13 characters are drawn.
                breakIndex = i;
                break;
            }
            if (breakIndex == 0) {
                graphics.drawString(text, x, y, 0);
                return;
            }
            // A newline break puts breakIndex one past the newline, so the newline is left out of
            // the drawn line.
            if (text.charAt(breakIndex - 1) == '\n') {
                line = text.substring(0, breakIndex - 1);
            } else
                line = text.substring(0, breakIndex);
            graphics.drawString(line, x, y, 0);
            text = text.substring(breakIndex, text.length());
            y += lineHeight;
        }
    }
    // key -1 or button 11 steps back, key -2 or button 12 steps forward
    public final void handleKey(int keyCode) {
        if (!GameCanvas.pointerEnabled)
            return;
        if((keyCode == -1) || (GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[11][0], ButtonRects.rects[11][1], ButtonRects.rects[11][2], ButtonRects.rects[11][3]))){
            // Clears the pointer state and position so the same tap is not handled again on the
            // next call.
            GameCanvas.pointerState = -100;
            GameCanvas.pointerY = 0;
            GameCanvas.pointerX = 0;
            this.selectedSlot -= 1;
            // Wraps from slot 0 back to slot 4, matching paint's five cases.
            if (this.selectedSlot < 0)
            	this.selectedSlot = 4;
            return;
        }
        if ((keyCode == -2) || (GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[12][0], ButtonRects.rects[12][1], ButtonRects.rects[12][2], ButtonRects.rects[12][3]))) {
            GameCanvas.pointerState = -100;
            GameCanvas.pointerY = 0;
            GameCanvas.pointerX = 0;
            this.selectedSlot += 1;
            // Wraps past slot 4 back to slot 0.
            if (this.selectedSlot >= 5){
            	this.selectedSlot = 0;
            }
        }
    }
}
