/*
 * Opens the quest-hint panel with key 3 and checks which of the five slot outlines is drawn white,
 * and when the first quest's hint text appears, as keys -2 and -1 step the outline. It then
 * compares HintPanel.drawWrappedText with reference lines drawn one by one with drawString, 18
 * pixels apart, in the small system font.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HintPanelTest {
    // The top-left corner of each slot's outline, with the 200x240 picture at 20, 40.
    private static final int[][] OUTLINES = {{56, 104}, {100, 98}, {138, 104}, {64, 147}, {110, 142}};
    private static GameCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = TestGame.start();
    }

    /**
     * Returns the one slot whose outline corner is white, or -1 when none is; a second white
     * corner fails the test.
     */
    private static int outlinedSlot(Image screen) {
        int found = -1;
        for (int i = 0; i < OUTLINES.length; i++) {
            if (TestGame.pixel(screen, OUTLINES[i][0], OUTLINES[i][1]) == 0xFFFFFF) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    // The hint's lines start at 49, 200, below the slots.
    private static int[] hintArea(Image screen) {
        int[] area = new int[160 * 60];
        // With a scanlength of 160, getRGB reads the 160x60 block at 49, 200 row by row into area.
        screen.getRGB(area, 0, 160, 49, 200, 160, 60);
        return area;
    }

    @Test
    public void theFirstQuestsHintShowsInSlotZeroAndTheOutlineSteps() {
        // Quest -1 gives a baseline of the hint area with no hint, for comparison with quest 0's.
        GameCanvas.questIndex = -1;
        TestGame.key(canvas, '3');
        int[] noHint = hintArea(TestGame.paint(canvas));
        GameCanvas.questIndex = 0;
        Image screen = TestGame.paint(canvas);
        assertFalse(Arrays.equals(noHint, hintArea(screen)));
        assertEquals(0, outlinedSlot(screen));

        // These are pairs of key and expected slot: -2 steps the outline 1, 2, 3, 4 and wraps to 0
        // after five, and -1 steps back from 0 to 4, then 3. The hint area matches the blank
        // baseline on every slot but 0.
        int[] steps = {-2, 1, -2, 2, -2, 3, -2, 4, -2, 0, -1, 4, -1, 3};
        for (int i = 0; i < steps.length; i += 2) {
            TestGame.key(canvas, steps[i]);
            screen = TestGame.paint(canvas);
            assertEquals("step " + i / 2, steps[i + 1], outlinedSlot(screen));
            assertEquals(steps[i + 1] != 0, Arrays.equals(noHint, hintArea(screen)));
        }
        // -7 closes the panel, so the shared canvas is back on the start screen for any later
        // test.
        TestGame.key(canvas, -7);
    }

    private static int[] wrapped(String text) {
        Image image = Image.createImage(240, 60);
        Graphics g = image.getGraphics();
        // Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL, the same font
        // GameCanvas.font uses.
        g.setFont(Font.getFont(0, 0, 8));
        // Passes the width 160 and the 18 that the reference lines are spaced by.
        HintPanel.drawWrappedText(g, text, 160, 0, 0, 18);
        return TestGame.pixels(image);
    }

    private static int[] lines(String[] lines) {
        Image image = Image.createImage(240, 60);
        Graphics g = image.getGraphics();
        g.setFont(Font.getFont(0, 0, 8));
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 0, i * 18, 0);
        }
        return TestGame.pixels(image);
    }

    @Test
    public void drawWrappedTextBreaksLinesAtTheWidthAndAtNewlines() {
        assertArrayEquals(lines(new String[] {"短的提示"}), wrapped("短的提示"));

        // The hint repeated until it is wider than 160 in the font in use, cut four characters past the break.
        String hint = "讨伐芝华士博士-一定抓住他，狠狠地揍他。";
        String text = hint;
        Font font = Font.getFont(0, 0, 8);
        while (font.stringWidth(text) <= 160) {
            text += hint;
        }
        int end = 0;
        int width = 0;
        // end counts the characters whose summed widths still fit in 160, which is where the first
        // line should break.
        while (width + font.charWidth(text.charAt(end)) <= 160) {
            width += font.charWidth(text.charAt(end++));
        }
        // Cutting four characters past the break keeps the rest narrower than 160, as the next
        // line asserts, so exactly two lines are expected.
        text = text.substring(0, Math.min(end + 4, text.length()));
        assertTrue(end < text.length() && font.stringWidth(text.substring(end)) <= 160);
        assertArrayEquals(lines(new String[] {text.substring(0, end), text.substring(end)}), wrapped(text));

        // A newline starts a new line even when the text would fit in the width.
        assertArrayEquals(lines(new String[] {"第一行", "第二行"}), wrapped("第一行\n第二行"));
    }
}
