import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in-process as the host does, and drives and paints its canvas. */
final class TestGame {
    /** Starts the MIDlet in MicroEmulator's 240x320 touch device, as DESIGN.md says. */
    static GameMIDlet launch() {
        // The system class loader lets the tests see the same static fields the game changes.
        // Memory record stores keep nothing between runs.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--device",
                "org/microemu/device/large/device.xml", "GameMIDlet"});
        return (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and stops its loop, so that only the test's keys and paints change it. */
    static GameCanvas start() throws InterruptedException {
        GameCanvas canvas = launch().canvas;
        // With the loop stopped, only the test's keys and paints change the game. The sleep gives
        // the loop thread time to finish the frame it was in.
        canvas.stop();
        Thread.sleep(200);
        return canvas;
    }

    /**
     * Presses a key as the host does, then waits for the repaint it asks for: on the device the
     * host's one event thread does both, so they never overlap.
     */
    static void key(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.serviceRepaints();
    }

    static void keys(GameCanvas canvas, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            key(canvas, keys[i]);
        }
    }

    static void tap(GameCanvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.serviceRepaints();
    }

    /** Taps the middle of touch area n of ButtonRects. */
    static void tap(GameCanvas canvas, int n) {
        // A rect is {x, y, w, h}: {10, 20, 40, 30} is tapped at (30, 35).
        int[] r = ButtonRects.rects[n];
        tap(canvas, r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Closes whatever panel is open with the back key, from as deep as the shop's dialog. */
    static void closePanels(GameCanvas canvas) {
        // One back for each level: dialog, grid, tabs.
        keys(canvas, new int[] {-7, -7, -7});
    }

    /** Paints the canvas into a new image, once the host's own repaints are done. */
    static Image paint(GameCanvas canvas) {
        // Lets any repaint the host still owes finish before this paint.
        canvas.serviceRepaints();
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        return image;
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Drops alpha so pixels compare as plain 0xRRGGBB, with black as 0.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Reads a field the code keeps private; owner is the object, or the class for a static. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // A Class owner means a static field. getDeclaredField finds only fields declared on that
        // exact class, not inherited ones.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
