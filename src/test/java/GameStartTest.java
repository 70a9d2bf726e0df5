/*
 * Opens each panel from the start screen in turn with keys 1, 2 and 3 and checks that the canvas
 * holds it and that the screen changes. It then sends -7 and checks that the field is null again
 * and that a fresh paint matches the start screen pixel for pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void keysOneTwoThreeOpenEachPanelAndBackClosesIt() throws Exception {
        GameCanvas canvas = TestGame.start();
        assertTrue(GameCanvas.pointerEnabled);
        int[] startScreen = TestGame.pixels(TestGame.paint(canvas));
        // The pixel index is y * 240 + x, so this is the point 120, 160, which lies above the
        // hero's tiles at rows 172..219 and shows the cleared background 0.
        assertEquals(0x000000, startScreen[160 * 240 + 120]);

        int[] openKeys = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3};
        String[] panels = {"shop", "bag", "hints"};
        for (int i = 0; i < openKeys.length; i++) {
            TestGame.key(canvas, openKeys[i]);
            assertTrue(panels[i], TestGame.get(canvas, panels[i]) != null);
            assertFalse(panels[i], Arrays.equals(startScreen, TestGame.pixels(TestGame.paint(canvas))));
            // handleInput closes the shop on back only while its screenMode is 2, so this also
            // expects a new shop to start in that mode.
            TestGame.key(canvas, -7);
            assertEquals(panels[i], null, TestGame.get(canvas, panels[i]));
            assertArrayEquals(panels[i], startScreen, TestGame.pixels(TestGame.paint(canvas)));
        }
    }
}
