/*
 * Checks that with soundOn cleared before launch the game starts without creating SoundPlayer's
 * static player.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundOffTest {
    @Test
    public void withSoundOffNoMusicStarts() throws Exception {
        GameCanvas.soundOn = false;
        GameMIDlet midlet = TestGame.launch();
        assertEquals(null, TestGame.get(SoundPlayer.class, "player"));
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }
}
