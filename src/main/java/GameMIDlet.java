import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game's canvas and runs its loop.
 */
public final class GameMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        // startApp can run again after a pause; the check keeps one canvas and one loop thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // Ends the loop and releases the music.
            canvas.stop();
        }
    }
}
