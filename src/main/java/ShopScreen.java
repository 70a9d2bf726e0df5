/*
 * Runs a two-tab shop: a fixed buy grid of 15 items and a sell grid filled from
 * InventoryPanel.itemList, each with a cursor, scroll bar, scrolling description strip and
 * quantity dialog. screenMode drives it: 2 picks a tab, 0 and 1 move the buy or sell cursor, and 3
 * means a dialog is open, with its highlighted row held in subState. onKey maps key codes, or
 * touches inside ButtonRects.rects, to changes of these fields and then clears GameCanvas' last
 * key and pointer, while paint redraws everything from the same fields. Confirming a dialog row
 * runs buySelected or sellSelected, which update the money records, the static owned counters and
 * itemList, then show a short result message.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only the owned counters are static, so purchases and sales persist across instances. Everything
 * else, including the images, cursors and dialog state, belongs to one instance and is set up by
 * its constructor.
 */
public final class ShopScreen {
    /**
     * Drawn at the top-left corner. Its height also sets the y of both tab images below it.
     */
    private Image background;
    /**
     * A single thumb image serves both scroll bars: the buy bar at x 190 and the sell bar at x 76,
     * each moving along a 61 px track.
     */
    private Image scrollBar;
    /**
     * Right-aligned and stacked directly on top of bottomBar. Its size fixes originX and originY
     * of the sell grid and the money label.
     */
    private Image infoPanel;
    /**
     * Drawn after both grids at the bottom edge. Its height lifts infoPanel above it.
     */
    private Image bottomBar;
    /**
     * Holds two frames side by side, and paint draws the half chosen by tabIndex.
     */
    private Image buyTabImage;
    /**
     * Laid out like buyTabImage, with the half chosen by tabFlag.
     */
    private Image sellTabImage;
    /**
     * Centred on the 240 by 320 screen. Splitting its height into thirds gives the rows for
     * quantity, confirm and cancel.
     */
    private Image dialogBackground;
    /**
     * Holds three highlights stacked vertically, each one third of the image height. Frame
     * subState is drawn over the dialog row with the same number.
     */
    private Image dialogButtons;
    /**
     * Supplies two 17 by 12 frames drawn on either side of the quantity in both dialogs: frame 1
     * on the left and frame 0 on the right.
     */
    private Image coinIcon;
    /**
     * Holds two frames side by side, each half the image width. Frame 0 is drawn in every grid
     * slot, and frame 1 over the slot under the cursor.
     */
    private Image cellImage;
    /**
     * A strip of item pictures indexed by item id. The sell grid slices it into frames one
     * nineteenth of its width, so ids 0 to 18 each have a picture.
     */
    private Image itemIcon;
    /**
     * Description strings are drawn in the marquee strip. The buy tab picks one by cursor
     * position, and the sell tab by the item id stored in itemList.
     */
    private String bloodBottleDesc = "\u8840\u74f6   \u56de\u590d\u767e\u5206\u4e4b50\u7684\u8840\u503c";
    private String blueBottleDesc = "\u84dd\u74f6   \u56de\u590d\u767e\u5206\u4e4b50\u7684\u84dd\u503c";
    private static String ropeStickDesc = "\u7ef3\u8fde\u68cd     \u653b\u51fb+30     \u7528\u7ef3\u5b50\u8fde\u8d77\u6765\u7684\u4e24\u6839\u6728\u68cd";
    private static String woodBladeDesc = "\u6728\u8d28\u53cc\u622a\u68cd    \u653b\u51fb+50     \u6700\u5e38\u89c1\u7684\u53cc\u622a\u68cd";
    private static String ironBladeDesc = "\u7cbe\u94c1\u53cc\u622a\u68cd    \u653b\u51fb+90     \u66b4\u51fb+3      \u7cbe\u94c1\u6253\u9020\uff0c\u575a\u786c\u975e\u51e1";
    private static String steelStaffDesc = "\u7cbe\u94a2\u516d\u68f1\u68cd    \u653b\u51fb+120  \u66b4\u51fb+5      \u5438\u8840+10    \u4e0a\u54c1\u7cbe\u94a2\u6253\u9020\uff0c\u4f46\u662f\u6709\u70b9\u6c89";
    private static String wineGhostDesc = "\u4e7e\u5764\u6d41\u661f\u80c6    \u653b\u51fb+240  \u66b4\u51fb+8      \u5438\u8840+20     \u65e5\u6708\u4e7e\u5764\uff0c\u65e0\u575a\u4e0d\u6467";
    private static String unlimitedAttackDesc = "\u65e0\u6781\u653b      \u653b\u51fb+600  \u66b4\u51fb+15   \u5438\u8840+30    \u65e0\u6781\u751f\u592a\u6781";

    private static String leatherShieldDesc = "\u76ae\u5236\u62a4\u5fc3          \u9632\u5fa1+10";
    private static String jadeShieldDesc = "\u7389\u62a4\u5fc3\u955c          \u9632\u5fa1+15      \u95ea\u907f+5 ";
    private static String mirrorShieldDesc = "\u7cbe\u94a2\u62a4\u5fc3\u955c     \u9632\u5fa1+30";
    private static String armorDesc = "\u81f3\u5c0a\u62a4\u5fc3\u955c     \u9632\u5fa1+50      \u95ea\u907f+15 ";
    private static String richArmorDesc = "\u4e7e\u5764\u62a4\u5fc3\u955c     \u9632\u5fa1+80      \u95ea\u907f+20 ";
    private static String unlimitedDefenseDesc = "\u65e0\u6781\u9632      \u9632\u5fa1+200    \u95ea\u907f+40 ";

    private static String doubleExpDesc = "\u53cc\u500d\u7ecf\u9a8c   \u53ef\u4ee5\u83b7\u53d6\u53cc\u500d\u7ecf\u9a8c";
    /**
     * Used for item ids 15 to 18 on the sell tab, which show a fixed label in place of a price.
     */
    private static String herbDesc = "\u89e3\u836f";

    /**
     * Per-unit sell prices. They are shown on the sell tab and multiplied by the dialog quantity
     * in sellSelected.
     */
    private int sellPriceBloodBottle = 5;
    private int sellPriceBlueBottle = 5;
    private int sellPriceRopeStick = 5;
    private int sellPriceWoodBlade = 5;
    private int sellPriceIronBlade = 5;
    private int sellPriceSteelStaff = 5;
    private int sellPriceWineGhost = 5;
    private int sellPriceUnlimitedAttack = 5;
    private int sellPriceLeatherShield = 5;
    private int sellPriceJadeShield = 10;
    private int sellPriceMirrorShield = 10;
    private int sellPriceArmor = 10;
    private int sellPriceRichArmor = 10;
    private int sellPriceUnlimitedDefense = 32;
    private int sellPriceDoubleExp = 12;

    /**
     * Per-unit buy prices for ids 0 to 13. buySelected charges quantity times price, which is at
     * most 99 × 500 = 49500, so the product stays well inside int range. Id 14 has no buy price:
     * its line shows 0, and its purchase case only sets the failure message.
     */
    private int buyPriceBloodBottle = 50;
    private int buyPriceBlueBottle = 100;
    private int buyPriceRopeStick = 500;
    private int buyPriceWoodBlade = 200;
    private int buyPriceIronBlade = 200;
    private int buyPriceSteelStaff = 100;
    private int buyPriceWineGhost = 60;
    private int buyPriceUnlimitedAttack = 250;
    private int buyPriceLeatherShield = 200;
    private int buyPriceJadeShield = 100;
    private int buyPriceMirrorShield = 100;
    private int buyPriceArmor = 100;
    private int buyPriceRichArmor = 100;
    private int buyPriceUnlimitedDefense = 100;

    private int pendingPrice = 0;

    /**
     * Static owned counts, one per buyable id from 0 to 13. sellSelected checks these counts, not
     * itemList, to decide whether the chosen quantity can be sold. The two bottle counts start at
     * 5 and are package-visible.
     */
    static int ownedBloodBottles = 5;
    static int ownedBlueBottles = 5;
    private static int ownedRopeSticks = 0;
    private static int ownedWoodBlades = 0;
    private static int ownedIronBlades = 0;
    private static int ownedSteelStaffs = 0;
    private static int ownedWineGhosts = 0;
    private static int ownedUnlimitedAttacks = 0;
    private static int ownedLeatherShields = 0;
    private static int ownedJadeShields = 0;
    private static int ownedMirrorShields = 0;
    private static int ownedArmors = 0;
    private static int ownedRichArmors = 0;
    private static int ownedUnlimitedDefenses = 0;
    static int reservedA = 0;
    static int reservedB = 0;
    static int reservedC = 0;
    static int reservedD = 0;

    private Image toggleOffImage;
    private Image toggleOnImage;
    /**
     * Set to 15 by the constructor, covering ids 0 to 14. It sets the buy scroll bar's row count,
     * the last index drawn, and the wrap point for the down key.
     */
    private int buyItemCount;
    /**
     * The buy cell index, which is also the item id that is shown and bought: buy slot idx draws
     * icon frame idx, and buySelected switches on this value.
     */
    private int buyCursor;
    /**
     * A copy of itemList.size(), refreshed by the constructor, by every paint and by each
     * successful purchase.
     */
    private int sellItemCount;
    /**
     * Index into itemList of the highlighted sell cell. paint and sellSelected read the entry at
     * this index only after checking that it lies inside the list.
     */
    private int sellCursor;
    /**
     * The first visible buy row once the cursor has moved past the first page. The scrolled icon
     * loop starts at item buyColumns × buyPageStart.
     */
    private int buyPageStart;
    /**
     * The sell grid's counterpart of buyPageStart, measured in rows of sellColumns entries.
     */
    private int sellPageStart;
    /**
     * The grids show 4 × 3 buy cells and 3 × 2 sell cells. Cursor movement, highlight clamping,
     * page resets and icon windows all derive from these four values.
     */
    private int buyColumns = 4;
    private int buyRows = 3;
    private int sellColumns = 3;
    private int sellRows = 2;
    /**
     * Loaded on the first paint rather than in the constructor, and left in place by release.
     */
    private Image backButton = null;
    private int spareA = 0;
    private int spareB = 0;
    private int spareC = 0;
    private int spareD = 0;
    /**
     * The frame index of buyTabImage. A value of 1 marks the buy tab as selected while screenMode
     * is 2, and it is zeroed once a grid is entered.
     */
    private int tabIndex;
    /**
     * The frame index of sellTabImage. It becomes 1 only when tabIndex becomes 0 in tab choice, so
     * the two tabs show opposite frames while a tab is being chosen.
     */
    private int tabFlag;
    /**
     * In screenMode 3 with neither dialog open, up and down step this through −3 to −1 and 1 to 4,
     * skipping 0 and wrapping at both ends.
     */
    private int menuCursor = -1;
    /**
     * In screenMode 3 with neither dialog open, left and right cycle this through 0 to 4.
     */
    private int repeatTimer;
    // Dialog row: 0 = quantity, 1 = confirm, 2 = cancel
    private int subState;
    /**
     * The x of the description marquee. It starts at 44, left of the strip's edge at 89; onKey
     * resets it to 91 after every buy or sell grid input, and it moves left one pixel per paint.
     */
    private int textX = 37 + 7;
    /**
     * The time of the last confirmed buy or sell. paint clears each result flag once 400 ms have
     * passed since this time.
     */
    private long lastMessageTime;
    /**
     * Result message flags. buySelected or sellSelected sets one of them, and paint draws its band
     * until the timeout clears it.
     */
    private boolean showBuySuccess;
    private boolean showBuyFailure;
    private boolean showSellSuccess;
    private boolean showSellFailure;
    /**
     * Records which dialog is open. paint draws that dialog, and the confirm key in screenMode 3
     * routes to the matching handler.
     */
    private boolean buyDialogOpen;
    private boolean sellDialogOpen;
    /**
     * The dialog quantity, from 0 to 99. A value of 0 means none has been chosen yet; it is drawn
     * as a label instead of a number and treated as 1 on confirm.
     */
    private int quantity = 0;

    /**
     * The values mean: 0 buy grid focused, 1 sell grid focused, 2 choosing a tab, 3 dialog open.
     * The screen starts in tab choice.
     */
    public int screenMode = 2;

    /**
     * Each image load is guarded by a null check, so a field that already holds an image is not
     * loaded again. The constructor then sets up tab choice with the buy tab selected.
     */
    ShopScreen() {
        if (toggleOffImage == null) {
            toggleOffImage = GameCanvas.loadImage("/game/ui_off.png");
        }

        if (toggleOnImage == null) {
            toggleOnImage = GameCanvas.loadImage("/game/ui_on.png");
        }

        if (background == null) {
            background = GameCanvas.loadImage("/game/ui_63.png");
        }

        if (scrollBar == null) {
            scrollBar = GameCanvas.loadImage("/game/ui_64.png");
        }

        if (bottomBar == null) {
            bottomBar = GameCanvas.loadImage("/game/ui_66.png");
        }

        if (infoPanel == null) {
            infoPanel = GameCanvas.loadImage("/game/ui_65.png");
        }

        if (cellImage == null) {
            cellImage = GameCanvas.loadImage("/game/ui_26.png");
        }

        if (itemIcon == null) {
            itemIcon = GameCanvas.loadImage("/game/ui_51.png");
        }

        if (buyTabImage == null) {
            buyTabImage = GameCanvas.loadImage("/game/ui_67.png");
        }

        if (sellTabImage == null) {
            sellTabImage = GameCanvas.loadImage("/game/ui_68.png");
        }

        if (dialogBackground == null) {
            dialogBackground = GameCanvas.loadImage("/game/ui_69.png");
        }

        if (dialogButtons == null) {
            dialogButtons = GameCanvas.loadImage("/game/ui_70.png");
        }

        if (coinIcon == null) {
            coinIcon = GameCanvas.loadImage("/game/j105.png");
        }

        if (cellImage == null) {
            cellImage = GameCanvas.loadImage("/game/ui_26.png");
        }

        if (itemIcon == null) {
            itemIcon = GameCanvas.loadImage("/game/ui_51.png");
        }

        if (buyTabImage == null) {
            buyTabImage = GameCanvas.loadImage("/game/ui_67.png");
        }

        if (sellTabImage == null) {
            sellTabImage = GameCanvas.loadImage("/game/ui_68.png");
        }

        if (dialogBackground == null) {
            dialogBackground = GameCanvas.loadImage("/game/ui_69.png");
        }

        if (dialogButtons == null) {
            dialogButtons = GameCanvas.loadImage("/game/ui_70.png");
        }

        if (coinIcon == null) {
            coinIcon = GameCanvas.loadImage("/game/j105.png");
        }

        // There are 15 buy items, ids 0 to 14, matching both the description switch in paint and
        // the purchase switch. sellItemCount takes the inventory size as it is at this moment.
        buyItemCount = 15;
        sellItemCount = InventoryPanel.itemList.size();
        buyCursor = 0;
        buyPageStart = 0;
        sellPageStart = 0;
        // tabIndex 1 with tabFlag 0 shows the buy tab as selected, and confirming in screenMode 2
        // then enters screenMode 0.
        tabIndex = 1;
        tabFlag = 0;
    }

    /**
     * Drops the grid and dialog images and zeroes counts, cursors and tab frames. paint uses these
     * images without null checks, so a released instance must not be painted again.
     */
    public final void release() {
        background = null;
        scrollBar = null;
        bottomBar = null;
        infoPanel = null;
        sellTabImage = null;
        dialogBackground = null;
        dialogButtons = null;
        coinIcon = null;
        cellImage = null;
        buyTabImage = null;
        buyItemCount = 0;
        sellItemCount = 0;
        buyCursor = 0;
        buyPageStart = 0;
        sellPageStart = 0;
        tabIndex = 0;
        tabFlag = 0;
    }

    /**
     * Draws the whole frame from the current fields, back to front: backdrop, panels and tabs, the
     * buy grid with its highlight, thumb and icons, the money label, the sell grid likewise, the
     * bottom bar, the description strip, any open dialog, result messages and the back button. It
     * also writes state: it resets page starts on the first page, refreshes sellItemCount,
     * advances the marquee and expires result flags.
     */
    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Covers the full 240 by 320 screen first, so the shop is drawn over whatever lay beneath
        // it.
        GfxUtil.fillOverlay(g, 0, 0, 240, 320, 0, 210);

        g.drawImage(background, 0, 0, 0);
        // The panel's right edge meets the screen edge, and its bottom meets the top of bottomBar.
        g.drawImage(infoPanel, 240 - infoPanel.getWidth(), 320 - infoPanel.getHeight() - bottomBar.getHeight(), 0);

        Graphics graphics = g;
        ShopScreen s = this;
        // Both tabs are centred in the left 120 px and shifted 3 px right. The buy tab sits 30 px
        // below the background, and the sell tab 20 px plus three tab heights below it.
        GfxUtil.drawImageClipX(
                s.buyTabImage,
                0 + (120 - s.buyTabImage.getWidth()) / 2 + 3,
                0 + s.background.getHeight() + 30,
                s.buyTabImage.getWidth() / 2,
                s.buyTabImage.getHeight(),
                s.tabIndex,
                graphics);
        GfxUtil.drawImageClipX(
                s.sellTabImage,
                0 + (120 - s.sellTabImage.getWidth()) / 2 + 3,
                0 + s.background.getHeight() + 20 + s.sellTabImage.getHeight() * 3,
                s.sellTabImage.getWidth() / 2,
                s.sellTabImage.getHeight(),
                s.tabFlag,
                graphics);

        // Empty buy slots start at 45, 25. Columns step by half the cell image width plus 6,
        // because the image holds two frames, and rows step by the cell height plus 5.
        for (int row = 0; row < s.buyRows; row++) {
            for (int col = 0; col < s.buyColumns; col++) {
                int cellX = 45 + (s.cellImage.getWidth() / 2 + 6) * col;
                int cellY = 0 + row * (s.cellImage.getHeight() + 5) + 25;
                GfxUtil.drawImageClipX(
                        s.cellImage,
                        cellX,
                        cellY,
                        s.cellImage.getWidth() / 2,
                        s.cellImage.getHeight(),
                        0,
                        graphics);
            }
        }

        int slotStride = s.cellImage.getWidth() / 2 + 6;
        int firstX = 45 + 0;
        int firstY = 0 + 0 * (s.cellImage.getHeight() + 5) + 25;

        // The highlight is drawn only while the buy grid has focus. Its row is clamped to the last
        // visible row, so on a scrolled page it stays on row 2: cursor 13 gives column 1 and row
        // 3, and is drawn in row 2.
        if (s.screenMode == 0) {
            GfxUtil.drawImageClipX(
                    s.cellImage,
                    firstX + s.buyCursor % s.buyColumns * (s.cellImage.getWidth() / 2 + 6),
                    firstY + (s.buyCursor / s.buyColumns > s.buyRows - 1 ? s.buyRows - 1 : s.buyCursor / s.buyColumns) * (s.cellImage.getHeight() + 5),
                    s.cellImage.getWidth() / 2,
                    s.cellImage.getHeight(),
                    1,
                    graphics);
        }

        // With 15 items this is 14 / 4 + 1 = 4 rows, so each row step moves the bar 61 / 3 = 20 px
        // along a 61 px track. A single row divides by 1 to avoid dividing by zero.
        int rowCount = (s.buyItemCount - 1) / s.buyColumns + 1;
        int scrollStep = 61 / (rowCount - 1 == 0 ? 1 : rowCount - 1);
        int scrollY;

        // The clamp keeps the thumb on its 61 px track. Cursor row 3 gives 3 × 20 = 60, which is
        // cut to 61 minus the thumb height whenever that is lower.
        if ((scrollY = (s.buyCursor / s.buyColumns >= 1 ? s.buyCursor / s.buyColumns : 0) * scrollStep) >= 61 - s.scrollBar.getHeight()) {
            scrollY = 61 - s.scrollBar.getHeight();
        }

        // The track starts at y 38, so the thumb never reaches below y 99.
        graphics.drawImage(s.scrollBar, 190, scrollY + 38, 0);

        // Zeroing the page start whenever the cursor is inside the first page keeps the icon
        // window aligned after the cursor wraps back to the top.
        if (s.buyCursor < s.buyRows * s.buyColumns - 1) {
            s.buyPageStart = 0;
        }

        // Past the first page, icons are drawn from the page start to the end of the cursor's row,
        // stopping at the last item. Cursor 13, on row 3 with buyPageStart 1, draws items 4 to 14
        // into slots 0 to 10.
        if (s.buyCursor > s.buyRows * s.buyColumns - 1) {
            for (int idx = s.buyColumns * s.buyPageStart;
                    idx < s.buyRows * s.buyColumns + (s.buyCursor / s.buyColumns + 1 - s.buyRows) * s.buyColumns && idx <= s.buyItemCount - 1;
                    ++idx) {
                // Icons are inset 5 px right and 5 px down from their slots, and use a 3 px row
                // gap against the slots' 5 px.
                int itemX = 50 + (s.cellImage.getWidth() / 2 + 6) * ((idx - s.buyColumns * s.buyPageStart) % s.buyColumns);
                int itemY = 0 + ((idx - s.buyColumns * s.buyPageStart) / s.buyColumns > s.buyRows - 1 ? s.buyRows - 1 : (idx - s.buyColumns * s.buyPageStart) / s.buyColumns) * (s.cellImage.getHeight() + 3) + 30;
                // The frame width (w − 4·(w/19)) / 15 equals w/19 when the strip width w is a
                // multiple of 19: for w = 19k it is (19k − 4k) / 15 = k, the same slice the sell
                // grid uses.
                GfxUtil.drawImageClipX(
                        s.itemIcon,
                        itemX,
                        itemY,
                        (s.itemIcon.getWidth() - (s.itemIcon.getWidth() / 19 << 2)) / 15,
                        s.itemIcon.getHeight(),
                        idx,
                        graphics);
            }
        } else {
            // On the first page the 12 slots show items 0 to 11. idx / buyColumns never exceeds 2
            // here, so the clamp never changes the row.
            for (int idx = 0; idx < s.buyRows * s.buyColumns; ++idx) {
                int itemX = 50 + (s.cellImage.getWidth() / 2 + 6) * (idx % s.buyColumns);
                int itemY = 0 + (idx / s.buyColumns > s.buyColumns - 1 ? s.buyColumns - 1 : idx / s.buyColumns) * (s.cellImage.getHeight() + 3) + 30;
                GfxUtil.drawImageClipX(
                        s.itemIcon,
                        itemX,
                        itemY,
                        (s.itemIcon.getWidth() - (s.itemIcon.getWidth() / 19 << 2)) / 15,
                        s.itemIcon.getHeight(),
                        idx,
                        graphics);
            }
        }

        // The sell grid origin is two slot steps minus 6 px right of infoPanel's left edge, and
        // two row steps below its top.
        int originX = 240 - s.infoPanel.getWidth() + (s.cellImage.getWidth() / 2 + 6 << 1) - 6;
        int originY = 320 - s.infoPanel.getHeight() - s.bottomBar.getHeight() + 2 * (s.cellImage.getHeight() + 5);
        graphics.setColor(255, 255, 0);

        // The money label sits one slot step right of the sell origin and is bottom-anchored on
        // the origin's y, so the text ends just above the first sell row.
        int labelX = originX + 0 + (s.cellImage.getWidth() / 2 + 6);
        int labelY = originY + 0 + 0 * (s.cellImage.getHeight() + 5);

        graphics.drawString((new StringBuffer()).append("\u91d1\u5e01:").append(GameCanvas.money).toString(), labelX, labelY, Graphics.BOTTOM | Graphics.HCENTER);

        // Uses the same scroll arithmetic as the buy bar, with 3 columns. Eight items give (8 − 1)
        // / 3 + 1 = 3 rows and a step of 61 / 2 = 30 px. With no items, (0 − 1) / 3 is 0 because
        // Java division truncates toward zero, so there is 1 row and the divisor falls back to 1.
        int sellRowCount = (s.sellItemCount - 1) / s.sellColumns + 1;
        int sellScrollStep = 61 / (sellRowCount - 1 == 0 ? 1 : sellRowCount - 1);
        int sellScrollY;

        if ((sellScrollY = (s.sellCursor / s.sellColumns >= 1 ? s.sellCursor / s.sellColumns : 0) * sellScrollStep) >= 61 - s.scrollBar.getHeight()) {
            sellScrollY = 61 - s.scrollBar.getHeight();
        }

        // The sell thumb's track starts at x 76, y 162.
        graphics.drawImage(s.scrollBar, 76, sellScrollY + 162, 0);

        for (int row = 0; row < s.sellRows; ++row) {
            for (int col = 0; col < s.sellColumns; ++col) {
                int itemX = originX + 0 + (s.cellImage.getWidth() / 2 + 6) * col;
                int itemY = originY + 0 + row * (s.cellImage.getHeight() + 5);
                GfxUtil.drawImageClipX(
                        s.cellImage,
                        itemX,
                        itemY,
                        s.cellImage.getWidth() / 2,
                        s.cellImage.getHeight(),
                        0,
                        graphics);
            }
        }

        int cellBaseX = originX + 0;
        int cellBaseY = originY + 0;

        // The sell highlight, drawn only while the sell grid has focus, is clamped to row 1, the
        // last visible sell row.
        if (s.screenMode == 1) {
            GfxUtil.drawImageClipX(
                    s.cellImage,
                    cellBaseX + s.sellCursor % s.sellColumns * (s.cellImage.getWidth() / 2 + 6),
                    cellBaseY + (s.sellCursor / s.sellColumns > s.sellRows - 1 ? s.sellRows - 1 : s.sellCursor / s.sellColumns) * (s.cellImage.getHeight() + 5),
                    s.cellImage.getWidth() / 2,
                    s.cellImage.getHeight(),
                    1,
                    graphics);
        }

        // Applies the same page reset as the buy grid, against the 6-cell sell page.
        if (s.sellCursor < s.sellRows * s.sellColumns - 1) {
            s.sellPageStart = 0;
        }

        // Re-read on every frame, so items added or removed elsewhere change the sell layout at
        // once.
        s.sellItemCount = InventoryPanel.itemList.size();
        // Sell icons are inset 6 px right and 7 px down. The y formulas below also subtract one
        // cell height and add 20.
        originX += 6;
        originY += 7;

        // With fewer items than the 6 slots, all of them are drawn. While the cursor is on the
        // first page, the offset term is 0, so slot idx shows itemList entry idx.
        if (s.sellItemCount < s.sellRows * s.sellColumns) {
            for (int idx = 0; idx < InventoryPanel.itemList.size(); ++idx) {
                // The stored list value is the item id, which doubles as the icon frame index.
                int itemId = ((Integer) InventoryPanel.itemList.get(idx + (s.sellCursor > s.sellRows * s.sellColumns - 1 ? (s.sellCursor / s.sellColumns + 1 - s.sellColumns) * s.sellColumns : 0))).intValue();
                int itemX = originX + 0 + (s.cellImage.getWidth() / 2 + 6) * (idx % s.sellColumns);
                int itemY = originY + 0 - s.cellImage.getHeight() + (idx / s.sellColumns > s.sellRows - 1 ? s.sellRows - 1 : idx / s.sellColumns) * (s.cellImage.getHeight() + 3) + 20;
                GfxUtil.drawImageClipX(
                        s.itemIcon,
                        itemX,
                        itemY,
                        s.itemIcon.getWidth() / 19,
                        s.itemIcon.getHeight(),
                        itemId,
                        graphics);
            }
        } else if (s.sellCursor > s.sellRows * s.sellColumns - 1) {
            // The scrolled sell window works like the buy one. With 8 items, cursor 7 and
            // sellPageStart 1, entries 3 to 7 fill slots 0 to 4.
            for (int idx = s.sellColumns * s.sellPageStart;
                    idx < s.sellRows * s.sellColumns + (s.sellCursor / s.sellColumns + 1 - s.sellRows) * s.sellColumns && idx <= s.sellItemCount - 1;
                    ++idx) {
                int itemId = ((Integer) InventoryPanel.itemList.get(idx)).intValue();
                int itemX = originX + 0 + (s.cellImage.getWidth() / 2 + 6) * ((idx - s.sellColumns * s.sellPageStart) % s.sellColumns);
                int itemY = originY + 0 - s.cellImage.getHeight() + ((idx - s.sellColumns * s.sellPageStart) / s.sellColumns > s.sellRows - 1 ? s.sellRows - 1 : (idx - s.sellColumns * s.sellPageStart) / s.sellColumns) * (s.cellImage.getHeight() + 3) + 20;
                GfxUtil.drawImageClipX(
                        s.itemIcon,
                        itemX,
                        itemY,
                        s.itemIcon.getWidth() / 19,
                        s.itemIcon.getHeight(),
                        itemId,
                        graphics);
            }
        } else {
            // This branch runs with at least 6 items and the cursor on the first page, so entries
            // 0 to 5 all exist.
            for (int idx = 0; idx < s.sellRows * s.sellColumns; ++idx) {
                int itemId = ((Integer) InventoryPanel.itemList.get(idx)).intValue();
                int itemX = originX + 0 + (s.cellImage.getWidth() / 2 + 6) * (idx % s.sellColumns);
                int itemY = originY + 0 - s.cellImage.getHeight() + (idx / s.sellColumns > s.sellColumns - 1 ? s.sellColumns - 1 : idx / s.sellColumns) * (s.cellImage.getHeight() + 3) + 20;
                GfxUtil.drawImageClipX(
                        s.itemIcon,
                        itemX,
                        itemY,
                        s.itemIcon.getWidth() / 19,
                        s.itemIcon.getHeight(),
                        itemId,
                        graphics);
            }
        }

        // Drawn after both grids, so it overlays anything that reaches the bottom edge.
        g.drawImage(bottomBar, 0, 320 - bottomBar.getHeight(), 0);

        // The buy grid's text strip shows the description and price of the item under the cursor.
        if (screenMode == 0) {
            Graphics textGraphics = g;
            ShopScreen t = this;
            textGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The marquee clip covers x 89 to 219 and y 284 to 305, so the description shows only
            // inside that strip.
            textGraphics.setClip(37 + 52, 270 + 14, 130, 21);

            // The cursor is the item id. Each case draws the description under the strip clip,
            // widens the clip, draws the price, then advances the marquee.
            switch (t.buyCursor) {
                case 0:
                    textGraphics.drawString(t.bloodBottleDesc, t.textX, 270 + 15, 0);
                    // The clip is widened before the price because the price, at x 18, lies left
                    // of the strip and would otherwise be clipped away.
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceBloodBottle).toString(), 27 - 9, 270 + 15, 0);
                    // The marquee moves after drawing, so the next paint shows the text one pixel
                    // further left.
                    t.scrollDescription(t.bloodBottleDesc);
                    break;
                case 1:
                    textGraphics.drawString(t.blueBottleDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceBlueBottle).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(t.blueBottleDesc);
                    break;
                case 2:
                    textGraphics.drawString(ropeStickDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceRopeStick).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(ropeStickDesc);
                    break;
                case 3:
                    textGraphics.drawString(woodBladeDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceWoodBlade).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(woodBladeDesc);
                    break;
                case 4:
                    textGraphics.drawString(ironBladeDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceIronBlade).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(ironBladeDesc);
                    break;
                case 5:
                    textGraphics.drawString(steelStaffDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceSteelStaff).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(steelStaffDesc);
                    break;
                case 6:
                    textGraphics.drawString(wineGhostDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceWineGhost).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(wineGhostDesc);
                    break;
                case 7:
                    textGraphics.drawString(unlimitedAttackDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceUnlimitedAttack).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(unlimitedAttackDesc);
                    break;
                case 8:
                    textGraphics.drawString(leatherShieldDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceLeatherShield).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(leatherShieldDesc);
                    break;
                case 9:
                    textGraphics.drawString(jadeShieldDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceJadeShield).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(jadeShieldDesc);
                    break;
                case 10:
                    textGraphics.drawString(mirrorShieldDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceMirrorShield).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(mirrorShieldDesc);
                    break;
                case 11:
                    textGraphics.drawString(armorDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceArmor).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(armorDesc);
                    break;
                case 12:
                    textGraphics.drawString(richArmorDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceRichArmor).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(richArmorDesc);
                    break;
                case 13:
                    textGraphics.drawString(unlimitedDefenseDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.buyPriceUnlimitedDefense).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(unlimitedDefenseDesc);
                    break;
                case 14:
                    textGraphics.drawString(doubleExpDesc, t.textX, 270 + 15, 0);
                    textGraphics.setClip(0, 0, 240, 320);
                    // Id 14 has no buy price field, so 0 is shown.
                    textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(0).toString(), 27 - 9, 270 + 15, 0);
                    t.scrollDescription(doubleExpDesc);
            }

            // Restores the full-screen clip, including when the cursor is on an empty cell and no
            // case matched.
            textGraphics.setClip(0, 0, 240, 320);
        }

        if (screenMode == 1) {
            Graphics textGraphics = g;
            ShopScreen t = this;
            textGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // Uses the same strip, clip and draw order as the buy tab.
            textGraphics.setClip(37 + 52, 270 + 14, 130, 21);

            // The bound check means get is called only with an index inside the list. A cursor on
            // an empty cell draws no text.
            if (t.sellCursor <= InventoryPanel.itemList.size() - 1) {
                // Switches on the stored item id rather than on the cursor, so the text matches
                // the icon in that cell.
                switch (((Integer) InventoryPanel.itemList.get(t.sellCursor)).intValue()) {
                    case 0:
                        textGraphics.drawString(t.bloodBottleDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        // Sell prices are drawn at x 23, 5 px right of where buy prices go.
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceBloodBottle).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(t.bloodBottleDesc);
                        break;
                    case 1:
                        textGraphics.drawString(t.blueBottleDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceBlueBottle).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(t.blueBottleDesc);
                        break;
                    case 2:
                        textGraphics.drawString(ropeStickDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceRopeStick).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(ropeStickDesc);
                        break;
                    case 3:
                        textGraphics.drawString(woodBladeDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceWoodBlade).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(woodBladeDesc);
                        break;
                    case 4:
                        textGraphics.drawString(ironBladeDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceIronBlade).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(ironBladeDesc);
                        break;
                    case 5:
                        textGraphics.drawString(steelStaffDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceSteelStaff).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(steelStaffDesc);
                        break;
                    case 6:
                        textGraphics.drawString(wineGhostDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceWineGhost).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(wineGhostDesc);
                        break;
                    case 7:
                        textGraphics.drawString(unlimitedAttackDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceUnlimitedAttack).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(unlimitedAttackDesc);
                        break;
                    case 8:
                        textGraphics.drawString(leatherShieldDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceLeatherShield).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(leatherShieldDesc);
                        break;
                    case 9:
                        textGraphics.drawString(jadeShieldDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceJadeShield).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(jadeShieldDesc);
                        break;
                    case 10:
                        textGraphics.drawString(mirrorShieldDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceMirrorShield).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(mirrorShieldDesc);
                        break;
                    case 11:
                        textGraphics.drawString(armorDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceArmor).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(armorDesc);
                        break;
                    case 12:
                        textGraphics.drawString(richArmorDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceRichArmor).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(richArmorDesc);
                        break;
                    case 13:
                        textGraphics.drawString(unlimitedDefenseDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceUnlimitedDefense).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(unlimitedDefenseDesc);
                        break;
                    case 14:
                        textGraphics.drawString(doubleExpDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString((new StringBuffer()).append("\uffe5:").append(t.sellPriceDoubleExp).toString(), 27 - 4, 270 + 15, 0);
                        t.scrollDescription(doubleExpDesc);
                        break;
                    // Ids 15 to 18 share one description and show a fixed label in place of a
                    // price.
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        textGraphics.drawString(herbDesc, t.textX, 270 + 15, 0);
                        textGraphics.setClip(0, 0, 240, 320);
                        textGraphics.drawString("\uffe5:\u65e0\u4ef7\u4e4b\u5b9d", 27 - 4, 270 + 15, 0);
                        t.scrollDescription(herbDesc);
                }
            }

            textGraphics.setClip(0, 0, 240, 320);
        }

        // The buy dialog is drawn in this order: centred background, the highlight on row
        // subState, the two arrow frames, then the quantity, confirm and cancel labels.
        if (buyDialogOpen) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawImage(
                    dialogBackground,
                    (240 - dialogBackground.getWidth()) / 2,
                    (320 - dialogBackground.getHeight()) / 2,
                    0);
            // The highlight's y is the dialog top plus subState thirds of the dialog height, so
            // subState 2 puts it on the bottom row.
            GfxUtil.drawImageClipY(
                    dialogButtons,
                    (240 - dialogBackground.getWidth()) / 2,
                    (320 - dialogBackground.getHeight()) / 2 + subState * dialogBackground.getHeight() / 3,
                    dialogButtons.getWidth(),
                    dialogButtons.getHeight() / 3,
                    subState,
                    g);

            int arrowLeft = 87;
            int arrowRight = 135;

            // Arrows wobble on alternate frames
            if (GameCanvas.frameCount % 2 == 0) {
                // Even frames pull the pair inward to 88 and 134, and odd frames push it out to 86
                // and 136: a 2 px swing on each side.
                arrowLeft++;
                arrowRight--;
            } else {
                arrowLeft--;
                arrowRight++;
            }

            // The arrows sit 15 px above the bottom of row 0, the line the quantity text is
            // anchored to.
            GfxUtil.drawImageClipX(
                    coinIcon,
                    arrowLeft,
                    (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3 - 15,
                    17,
                    12,
                    1,
                    g);
            GfxUtil.drawImageClipX(
                    coinIcon,
                    arrowRight,
                    (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3 - 15,
                    17,
                    12,
                    0,
                    g);

            // Quantity 0 shows a label instead of a number until right is first pressed on the
            // quantity row.
            if (quantity <= 0) {
                g.drawString(
                        "\u6570\u91cf",
                        120,
                        (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                // A positive quantity is drawn as its number, centred on x 120.
                g.drawString(
                        (new StringBuffer()).append("").append(quantity).toString(),
                        120,
                        (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

            // The confirm and cancel labels are bottom-anchored 2 px above the bottoms of rows 1
            // and 2, matching subState 1 and 2.
            g.drawString(
                    "\u8d2d\u4e70",
                    120,
                    (320 - dialogBackground.getHeight()) / 2 + 2 * dialogBackground.getHeight() / 3 - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(
                    "\u53d6\u6d88",
                    120,
                    (320 - dialogBackground.getHeight()) / 2 + 3 * dialogBackground.getHeight() / 3 - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }

        // The sell dialog uses the same layout as the buy dialog; only the confirm label differs.
        if (sellDialogOpen) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawImage(
                    dialogBackground,
                    (240 - dialogBackground.getWidth()) / 2,
                    (320 - dialogBackground.getHeight()) / 2,
                    0);
            GfxUtil.drawImageClipY(
                    dialogButtons,
                    (240 - dialogBackground.getWidth()) / 2,
                    (320 - dialogBackground.getHeight()) / 2 + subState * dialogBackground.getHeight() / 3,
                    dialogButtons.getWidth(),
                    dialogButtons.getHeight() / 3,
                    subState,
                    g);

            int arrowLeft = 87;
            int arrowRight = 135;

            if (GameCanvas.frameCount % 2 == 0) {
                arrowLeft++;
                arrowRight--;
            } else {
                arrowLeft--;
                arrowRight++;
            }

            GfxUtil.drawImageClipX(
                    coinIcon,
                    arrowLeft,
                    (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3 - 15,
                    17,
                    12,
                    1,
                    g);
            GfxUtil.drawImageClipX(
                    coinIcon,
                    arrowRight,
                    (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3 - 15,
                    17,
                    12,
                    0,
                    g);

            if (quantity <= 0) {
                g.drawString(
                        "\u6570\u91cf",
                        120,
                        (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString(
                        (new StringBuffer()).append("").append(quantity).toString(),
                        120,
                        (320 - dialogBackground.getHeight()) / 2 + 1 * dialogBackground.getHeight() / 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

            g.drawString(
                    "\u51fa\u552e",
                    120,
                    (320 - dialogBackground.getHeight()) / 2 + 2 * dialogBackground.getHeight() / 3 - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(
                    "\u53d6\u6d88",
                    120,
                    (320 - dialogBackground.getHeight()) / 2 + 3 * dialogBackground.getHeight() / 3 - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Result messages stay on screen for 400 ms
        if (showBuySuccess) {
            // The message band is 28 px tall at y 132 and spans the full width, with its text
            // bottom-anchored at y 150.
            GfxUtil.fillOverlay(g, 0, 132, 240, 28, 0, 210);
            g.drawString("<\u8d2d\u4e70\u6210\u529f>", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);

            // Expiry is checked only while painting, so a message lasts from the attempt until the
            // first paint at least 400 ms later.
            if (System.currentTimeMillis() - lastMessageTime >= 400L) {
                showBuySuccess = false;
            }
        }

        if (showBuyFailure) {
            GfxUtil.fillOverlay(g, 0, 132, 240, 28, 0, 210);
            g.drawString("<\u8d2d\u4e70\u5931\u8d25>", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);

            if (System.currentTimeMillis() - lastMessageTime >= 400L) {
                showBuyFailure = false;
            }
        }

        if (showSellSuccess) {
            GfxUtil.fillOverlay(g, 0, 132, 240, 28, 0, 210);
            g.drawString("<\u51fa\u552e\u6210\u529f>", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);

            if (System.currentTimeMillis() - lastMessageTime >= 400L) {
                showSellSuccess = false;
            }
        }

        if (showSellFailure) {
            GfxUtil.fillOverlay(g, 0, 132, 240, 28, 0, 210);
            g.drawString("<\u51fa\u552e\u5931\u8d25>", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);

            if (System.currentTimeMillis() - lastMessageTime >= 400L) {
                showSellFailure = false;
            }
        }

        // The button is placed at the right edge, raised by twice its own height plus 5.
        if (backButton == null) {
            backButton = GameCanvas.loadImage("/game/fanhui.png");
        }

        g.drawImage(
                backButton,
                240 - backButton.getWidth(),
                320 - backButton.getHeight() - backButton.getHeight() - 5,
                0);
    }

    // Moves the description marquee one pixel to the left per frame; once the text has left the
    // strip (x 89, 130 wide) it comes back in at the strip's right edge
    private void scrollDescription(String text) {
        int stringWidth = GameCanvas.font.stringWidth(text);
        --textX;

        // A 200 px string that starts at 91 leaves the strip when textX + 200 ≤ 89, that is at
        // textX −111, and then restarts at 219.
        if (textX + stringWidth <= 37 + 52) {
            textX = 37 + 52 + 130;
        }
    }

    /**
     * Opens the buy dialog and acts on subState: row 0 leaves it open, row 1 tries the purchase
     * and row 2 cancels. Rows 1 and 2 both reset the dialog and return focus to the buy grid.
     * confirmSelection calls this first, while subState is 0, which only sets the flag.
     */
    private void buySelected() {
        buyDialogOpen = true;

        // Values other than 1 and 2, 0 included, return with the dialog left open.
        switch (subState) {
            case 0:
            default:
                return;
            case 1:
                ShopScreen shop = this;

                // A quantity that was never raised from 0 buys one item.
                if (quantity == 0) {
                    shop.quantity = 1;
                }

                // For ids 0 to 13 the purchase goes ahead only if money minus quantity × price
                // stays at 0 or above. With 120 money and 2 bottles at 50, 120 − 100 = 20, so the
                // purchase succeeds and money becomes 20.
                switch (shop.buyCursor) {
                    case 0:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceBloodBottle >= 0) {
                            shop.showBuySuccess = true;
                            // The total cost is reported with false as the last argument, before
                            // money is reduced. One entry of the id is then appended to itemList,
                            // sellItemCount is refreshed from it, and the owned counter grows by
                            // the quantity.
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceBloodBottle, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(0));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedBloodBottles += shop.quantity;
                            // Money is reduced last, and only inside the affordability check, so
                            // this path cannot take it below 0.
                            GameCanvas.money -= shop.quantity * shop.buyPriceBloodBottle;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 1:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceBlueBottle >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceBlueBottle, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(1));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedBlueBottles += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceBlueBottle;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 2:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceRopeStick >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceRopeStick, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(2));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedRopeSticks += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceRopeStick;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 3:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceWoodBlade >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceWoodBlade, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(3));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedWoodBlades += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceWoodBlade;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 4:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceIronBlade >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceIronBlade, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(4));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedIronBlades += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceIronBlade;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 5:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceSteelStaff >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceSteelStaff, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(5));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedSteelStaffs += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceSteelStaff;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 6:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceWineGhost >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceWineGhost, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(6));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedWineGhosts += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceWineGhost;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 7:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceUnlimitedAttack >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceUnlimitedAttack, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(7));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedUnlimitedAttacks += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceUnlimitedAttack;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 8:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceLeatherShield >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceLeatherShield, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(8));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedLeatherShields += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceLeatherShield;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 9:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceJadeShield >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceJadeShield, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(9));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedJadeShields += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceJadeShield;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 10:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceMirrorShield >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceMirrorShield, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(10));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedMirrorShields += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceMirrorShield;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 11:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceArmor >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceArmor, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(11));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedArmors += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceArmor;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 12:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceRichArmor >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceRichArmor, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(12));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedRichArmors += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceRichArmor;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    case 13:
                        if (GameCanvas.money - shop.quantity * shop.buyPriceUnlimitedDefense >= 0) {
                            shop.showBuySuccess = true;
                            GameCanvas.recordMoneyChange(shop.quantity * shop.buyPriceUnlimitedDefense, 0, 0, false);
                            InventoryPanel.itemList.add(new Integer(13));
                            shop.sellItemCount = InventoryPanel.itemList.size();
                            ownedUnlimitedDefenses += shop.quantity;
                            GameCanvas.money -= shop.quantity * shop.buyPriceUnlimitedDefense;
                        } else {
                            shop.showBuyFailure = true;
                        }

                        break;
                    // Id 14 cannot be bought; this case only sets the failure message.
                    case 14:
                        shop.showBuyFailure = true;
                }

                // The message time is stamped for whichever flag was set, and also when none was,
                // as with a cursor past id 14.
                lastMessageTime = System.currentTimeMillis();
            // falls through: the dialog closes after a purchase attempt
            case 2:
                subState = 0;
                quantity = 0;
                buyDialogOpen = false;
                screenMode = 0;
        }
    }

    /**
     * Mirrors buySelected for the sell dialog. Row 1 sells the item under the sell cursor, and
     * rows 1 and 2 close the dialog and return focus to the sell grid.
     */
    private void sellSelected() {
        sellDialogOpen = true;

        switch (subState) {
            case 0:
            default:
                return;
            case 1:
                ShopScreen shop = this;

                if (quantity == 0) {
                    shop.quantity = 1;
                }

                // Only a cursor inside itemList can sell. Otherwise no flag is set and the dialog
                // simply closes.
                if (shop.sellCursor <= InventoryPanel.itemList.size() - 1) {
                    switch (((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()) {
                        case 0:
                            // The sale is allowed when the static owned count covers the quantity.
                            // With 5 bottles, quantity 3 succeeds and leaves 2, while quantity 6
                            // fails.
                            if (ownedBloodBottles >= shop.quantity) {
                                shop.showSellSuccess = true;
                                // Passes price × quantity with true as the last argument, then
                                // subtracts the quantity from the owned count.
                                GameCanvas.recordMoneyChange(shop.sellPriceBloodBottle * shop.quantity, 0, 0, true);
                                ownedBloodBottles -= shop.quantity;
                                // Removes one itemList entry, found by its Integer value rather
                                // than by position, whatever the quantity sold.
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 1:
                            if (ownedBlueBottles >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceBlueBottle * shop.quantity, 0, 0, true);
                                ownedBlueBottles -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 2:
                            if (ownedRopeSticks >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceRopeStick * shop.quantity, 0, 0, true);
                                ownedRopeSticks -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 3:
                            if (ownedWoodBlades >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceWoodBlade * shop.quantity, 0, 0, true);
                                ownedWoodBlades -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 4:
                            if (ownedIronBlades >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceIronBlade * shop.quantity, 0, 0, true);
                                ownedIronBlades -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 5:
                            if (ownedSteelStaffs >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceSteelStaff * shop.quantity, 0, 0, true);
                                ownedSteelStaffs -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 6:
                            if (ownedWineGhosts >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceWineGhost * shop.quantity, 0, 0, true);
                                ownedWineGhosts -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 7:
                            if (ownedUnlimitedAttacks >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceUnlimitedAttack * shop.quantity, 0, 0, true);
                                ownedUnlimitedAttacks -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 8:
                            if (ownedLeatherShields >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceLeatherShield * shop.quantity, 0, 0, true);
                                ownedLeatherShields -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 9:
                            if (ownedJadeShields >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceJadeShield * shop.quantity, 0, 0, true);
                                ownedJadeShields -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 10:
                            if (ownedMirrorShields >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceMirrorShield * shop.quantity, 0, 0, true);
                                ownedMirrorShields -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 11:
                            if (ownedArmors >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceArmor * shop.quantity, 0, 0, true);
                                ownedArmors -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 12:
                            if (ownedRichArmors >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceRichArmor * shop.quantity, 0, 0, true);
                                ownedRichArmors -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        case 13:
                            if (ownedUnlimitedDefenses >= shop.quantity) {
                                shop.showSellSuccess = true;
                                GameCanvas.recordMoneyChange(shop.sellPriceUnlimitedDefense * shop.quantity, 0, 0, true);
                                ownedUnlimitedDefenses -= shop.quantity;
                                InventoryPanel.itemList.remove(new Integer(((Integer) InventoryPanel.itemList.get(shop.sellCursor)).intValue()));
                            } else {
                                shop.showSellFailure = true;
                            }

                            break;
                        // Id 14 cannot be sold. Ids 15 to 18 match no case, so no message flag is
                        // set for them.
                        case 14:
                            shop.showSellFailure = true;
                    }
                }

                lastMessageTime = System.currentTimeMillis();
            // falls through: the dialog closes after a sale attempt
            case 2:
                subState = 0;
                quantity = 0;
                sellDialogOpen = false;
                screenMode = 1;
        }
    }

    /**
     * Handles one input for the current screenMode. Each branch accepts a key code or a pointer
     * inside the matching ButtonRects.rects entry, then sets lastKey to −100 and the pointer to
     * 0,0, so the same input does not match again on a later call. By what the code does with
     * them, −1 is up, −2 down, −3 left, −4 right, −5 confirm and −7 back.
     */
    public final void onKey(int key) {
        switch (screenMode) {
            case 0:
                // This branch handles up, or a touch in rects[2]. Further down, rects[4], [3], [1]
                // and [16] stand for down, left, right and back.
                if (key == -1 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[2][0], ButtonRects.rects[2][1], ButtonRects.rects[2][2], ButtonRects.rects[2][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    // With no more items than visible cells, the grid wraps in place: up from row
                    // 0 adds 8 to land on row 2. The buy grid has 15 items against 12 cells, so it
                    // takes the scrolling path instead.
                    if (buyItemCount <= buyColumns * buyRows) {
                        if (buyCursor < buyColumns) {
                            buyCursor += buyRows * buyColumns - buyColumns;
                        } else {
                            buyCursor -= buyColumns;
                        }
                    } else {
                        // The scrolling path moves up one row. From the top row, the cursor jumps
                        // to the last row and the page start to its last value: cursor 2 becomes
                        // −2, then (14 / 4) × 4 + 1 = 13, with buyPageStart (14 / 4) + 1 − 3 = 1.
                        buyCursor -= buyColumns;

                        if (buyCursor < 0) {
                            buyCursor = (buyItemCount - 1) / buyColumns * buyColumns + 1;
                            buyPageStart = (buyItemCount - 1) / buyColumns + 1 - buyRows;
                        } else if (buyCursor > buyColumns * buyRows - 1) {
                            --buyPageStart;
                        }
                    }
                } else if (key == -2 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[4][0], ButtonRects.rects[4][1], ButtonRects.rects[4][2], ButtonRects.rects[4][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (buyItemCount <= buyColumns * buyRows) {
                        // Down on a single page: from row 2 the cursor subtracts 8 to reach row 0;
                        // otherwise it steps down one row.
                        if (buyCursor > buyRows * buyColumns - buyColumns - 1) {
                            buyCursor -= buyRows * buyColumns - buyColumns;
                        } else {
                            buyCursor += buyColumns;
                        }
                    } else {
                        buyCursor += buyColumns;

                        // Moving down wraps to the top once the cursor passes the last item, 14.
                        // Below the first page, each step scrolls one row.
                        if (buyCursor > buyItemCount - 1) {
                            buyCursor = 0;
                            buyPageStart = 0;
                        } else if (buyCursor > buyColumns * buyRows - 1) {
                            ++buyPageStart;
                        }
                    }
                } else if (key == -3 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[3][0], ButtonRects.rects[3][1], ButtonRects.rects[3][2], ButtonRects.rects[3][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    // Left wraps within the row. At a row's first cell the cursor first moves to
                    // the next row's first cell, so the decrement lands on this row's last cell:
                    // cursor 4 becomes 8, then 7.
                    if (buyCursor == (buyCursor / buyColumns + 1) * buyColumns - buyColumns) {
                        buyCursor = (buyCursor / buyColumns + 1) * buyColumns;
                    }

                    --buyCursor;
                } else if (key == -4 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[1][0], ButtonRects.rects[1][1], ButtonRects.rects[1][2], ButtonRects.rects[1][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    // Right wraps within the row. At a row's last cell the cursor first moves to
                    // one before the row's first cell, so the increment lands on it: cursor 7
                    // becomes 3, then 4.
                    if (buyCursor == (buyCursor / buyColumns + 1) * buyColumns - 1) {
                        buyCursor = (buyCursor / buyColumns + 1) * buyColumns - (buyColumns + 1);
                    }

                    ++buyCursor;
                } else if (key == -7 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[16][0], ButtonRects.rects[16][1], ButtonRects.rects[16][2], ButtonRects.rects[16][3])) {
                    // Back returns to tab choice. tabIndex was zeroed on entry to the grid, so
                    // this reselects the buy tab.
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;
                    screenMode = 2;

                    if (tabIndex == 0) {
                        tabIndex = 1;
                        tabFlag = 0;
                    }
                }

                // Runs after the direction checks on every buy-grid call. A touch already handled
                // has cleared the pointer, so it cannot also count as confirm.
                confirmSelection(key, true);
                // Restarts the marquee at x 91 on every call here, so the newly selected item's
                // text starts near the strip's left edge.
                textX = 37 + 54;
                return;
            case 1:
                // The sell grid uses the same navigation as the buy grid, with 3 columns and 2
                // rows.
                if (key == -1 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[2][0], ButtonRects.rects[2][1], ButtonRects.rects[2][2], ButtonRects.rects[2][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (sellItemCount <= sellColumns * sellRows) {
                        if (sellCursor < sellColumns) {
                            sellCursor += sellRows * sellColumns - sellColumns;
                        } else {
                            sellCursor -= sellColumns;
                        }
                    } else {
                        sellCursor -= sellColumns;

                        if (sellCursor < 0) {
                            // From the top row with n items, the cursor goes to (n − 1) / 3 × 3 +
                            // 1 and sellPageStart to (n − 1) / 3 + 1 − 2. With 8 items these are 7
                            // and 1.
                            sellCursor = (sellItemCount - 1) / sellColumns * sellColumns + 1;
                            sellPageStart = (sellItemCount - 1) / sellColumns + 1 - sellRows;
                        } else if (sellCursor > sellColumns * sellRows - 1) {
                            --sellPageStart;
                        }
                    }
                } else if (key == -2 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[4][0], ButtonRects.rects[4][1], ButtonRects.rects[4][2], ButtonRects.rects[4][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (sellItemCount <= sellColumns * sellRows) {
                        if (sellCursor > sellRows * sellColumns - sellColumns - 1) {
                            sellCursor -= sellRows * sellColumns - sellColumns;
                        } else {
                            sellCursor += sellColumns;
                        }
                    } else {
                        sellCursor += sellColumns;

                        // Moving down past the last entry wraps to the first cell and the first
                        // page. Below the first page, each step scrolls one row.
                        if (sellCursor > sellItemCount - 1) {
                            sellCursor = 0;
                            sellPageStart = 0;
                        } else if (sellCursor > sellColumns * sellRows - 1) {
                            ++sellPageStart;
                        }
                    }
                } else if (key == -3 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[3][0], ButtonRects.rects[3][1], ButtonRects.rects[3][2], ButtonRects.rects[3][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (sellCursor == (sellCursor / sellColumns + 1) * sellColumns - sellColumns) {
                        sellCursor = (sellCursor / sellColumns + 1) * sellColumns;
                    }

                    --sellCursor;
                } else if (key == -4 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[1][0], ButtonRects.rects[1][1], ButtonRects.rects[1][2], ButtonRects.rects[1][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (sellCursor == (sellCursor / sellColumns + 1) * sellColumns - 1) {
                        sellCursor = (sellCursor / sellColumns + 1) * sellColumns - (sellColumns + 1);
                    }

                    ++sellCursor;
                } else if (key == -7 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[16][0], ButtonRects.rects[16][1], ButtonRects.rects[16][2], ButtonRects.rects[16][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;
                    screenMode = 2;

                    if (tabIndex == 0) {
                        tabIndex = 1;
                        tabFlag = 0;
                    }
                }

                // Confirm opens the sell dialog for the entry under the cursor.
                confirmSelection(key, false);
                textX = 37 + 54;
                return;
            case 2:
                // In tab choice, up and down both flip between the two tabs, and confirm enters
                // the grid of the selected one.
                if (key == -1 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[2][0], ButtonRects.rects[2][1], ButtonRects.rects[2][2], ButtonRects.rects[2][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (tabIndex == 0) {
                        tabIndex = 1;
                        tabFlag = 0;
                    } else {
                        tabIndex = 0;
                        tabFlag = 1;
                    }
                } else if (key != -2 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[4][0], ButtonRects.rects[4][1], ButtonRects.rects[4][2], ButtonRects.rects[4][3])) {
                    // Any other input returns here without clearing lastKey or the pointer.
                    if (key != -5 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[6][0], ButtonRects.rects[6][1], ButtonRects.rects[6][2], ButtonRects.rects[6][3])) {
                        return;
                    }

                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;
                    GameCanvas.lastKey = -100;

                    // tabIndex 1 means the buy tab. Both tab frames are zeroed on entry, so
                    // neither tab looks selected while a grid has focus.
                    if (tabIndex == 1) {
                        screenMode = 0;
                    } else {
                        screenMode = 1;
                    }

                    tabIndex = 0;
                    tabFlag = 0;
                } else {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (tabIndex == 0) {
                        tabIndex = 1;
                        tabFlag = 0;
                    } else {
                        tabIndex = 0;
                        tabFlag = 1;
                    }
                }

                return;
            case 3:
                // With a dialog open, confirm acts on the highlighted row. buySelected runs first
                // and may close its dialog before sellDialogOpen is tested.
                if (key == -5 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[6][0], ButtonRects.rects[6][1], ButtonRects.rects[6][2], ButtonRects.rects[6][3])) {
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (buyDialogOpen) {
                        buySelected();
                    }

                    if (sellDialogOpen) {
                        sellSelected();
                    }
                } else if (key != -7 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[5][0], ButtonRects.rects[5][1], ButtonRects.rects[5][2], ButtonRects.rects[5][3])) {
                    if (key != -1 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[2][0], ButtonRects.rects[2][1], ButtonRects.rects[2][2], ButtonRects.rects[2][3])) {
                        if (key != -2 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[4][0], ButtonRects.rects[4][1], ButtonRects.rects[4][2], ButtonRects.rects[4][3])) {
                            // Touch on one of the three dialog rows selects it directly
                            if (GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, 106, 128, 25, 20)) {
                                // The three 25 by 20 touch boxes at x 106, with tops at y 128, 150
                                // and 174, select the quantity, confirm and cancel rows directly.
                                GameCanvas.pointerY = 0;
                                GameCanvas.pointerX = 0;
                                subState = 0;
                                return;
                            }

                            if (GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, 106, 128 + 22, 25, 20)) {
                                GameCanvas.pointerY = 0;
                                GameCanvas.pointerX = 0;
                                subState = 1;
                                return;
                            }

                            if (GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, 106, 128 + 22 + 24, 25, 20)) {
                                GameCanvas.pointerY = 0;
                                GameCanvas.pointerX = 0;
                                subState = 2;
                                return;
                            }

                            if (key != -3 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[3][0], ButtonRects.rects[3][1], ButtonRects.rects[3][2], ButtonRects.rects[3][3])) {
                                if (key != -4 && !GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[1][0], ButtonRects.rects[1][1], ButtonRects.rects[1][2], ButtonRects.rects[1][3])) {
                                    return;
                                }

                                GameCanvas.lastKey = -100;
                                GameCanvas.pointerY = 0;
                                GameCanvas.pointerX = 0;

                                // With no dialog open, right cycles repeatTimer from 0 to 4 and
                                // back to 0.
                                if (!buyDialogOpen && !sellDialogOpen) {
                                    if (repeatTimer >= 4) {
                                        repeatTimer = 0;
                                        return;
                                    }

                                    ++repeatTimer;
                                    return;
                                }

                                // Right raises the quantity by one, only while the quantity row is
                                // highlighted and only up to 99.
                                if (quantity >= 99 || subState != 0) {
                                    return;
                                }

                                ++quantity;
                                return;
                            }

                            GameCanvas.lastKey = -100;
                            GameCanvas.pointerY = 0;
                            GameCanvas.pointerX = 0;

                            // With no dialog open, left cycles repeatTimer downward, from 0 back
                            // to 4.
                            if (!buyDialogOpen && !sellDialogOpen) {
                                if (repeatTimer <= 0) {
                                    repeatTimer = 4;
                                    return;
                                }

                                --repeatTimer;
                                return;
                            }

                            // Left lowers the quantity but never below 1. A quantity still at 0
                            // stays at 0.
                            if (quantity <= 1 || subState != 0) {
                                return;
                            }

                            --quantity;
                            return;
                        }

                        GameCanvas.lastKey = -100;
                        GameCanvas.pointerY = 0;
                        GameCanvas.pointerX = 0;

                        // With no dialog open, down advances menuCursor over −3 to −1 and 1 to 4,
                        // skipping 0 and wrapping from 4 to −3.
                        if (!buyDialogOpen && !sellDialogOpen) {
                            ++menuCursor;

                            if (menuCursor == 0) {
                                menuCursor = 1;
                            }

                            if (menuCursor > 4) {
                                menuCursor = -3;
                            }

                            return;
                        }

                        // Down moves the highlight to the next row, wrapping from cancel back to
                        // quantity.
                        ++subState;

                        if (subState > 2) {
                            subState = 0;
                            return;
                        }

                        return;
                    }

                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    // Up steps menuCursor the other way, skipping 0 and wrapping from −3 to 4.
                    if (!buyDialogOpen && !sellDialogOpen) {
                        --menuCursor;

                        if (menuCursor == 0) {
                            menuCursor = -1;
                        }

                        if (menuCursor < -3) {
                            menuCursor = 4;
                        }

                        return;
                    }

                    // Up moves the highlight to the previous row, wrapping from quantity to
                    // cancel.
                    --subState;

                    if (subState < 0) {
                        subState = 2;
                        return;
                    }

                    return;
                } else {
                    // Back resets the row and quantity and returns focus to the grid of whichever
                    // dialog was open, without buying or selling.
                    GameCanvas.lastKey = -100;
                    GameCanvas.pointerY = 0;
                    GameCanvas.pointerX = 0;

                    if (buyDialogOpen) {
                        subState = 0;
                        quantity = 0;
                        buyDialogOpen = false;
                        screenMode = 0;
                    } else {
                        subState = 0;
                        quantity = 0;
                        sellDialogOpen = false;
                        screenMode = 1;
                    }

                    return;
                }
            default:
        }
    }

    /**
     * On confirm, or a touch in ButtonRects.rects[6], opens the buy or sell dialog and moves to
     * screenMode 3. Every earlier close reset subState to 0, so the handler only sets its dialog
     * flag here.
     */
    private void confirmSelection(int key, boolean buy) {
        if (key == -5 || GfxUtil.containsPoint(GameCanvas.pointerX, GameCanvas.pointerY, ButtonRects.rects[6][0], ButtonRects.rects[6][1], ButtonRects.rects[6][2], ButtonRects.rects[6][3])) {
            GameCanvas.pointerY = 0;
            GameCanvas.pointerX = 0;
            GameCanvas.lastKey = -100;

            if (buy) {
                buySelected();
            } else {
                sellSelected();
            }

            // From here the dialog stays open until a row is confirmed or back is pressed.
            screenMode = 3;
        }
    }
}
