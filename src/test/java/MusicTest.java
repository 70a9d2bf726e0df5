/*
 * Launches the MIDlet and expects the looping music's Player to be started, since sound is on by
 * default. Destroying the MIDlet through the emulator's bridge runs GameCanvas.stop, after which
 * the Player is expected closed and SoundPlayer's player field cleared.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MusicTest {
    @Test
    public void theMusicPlaysFromTheStartUntilTheMidletIsDestroyed() throws Exception {
        GameMIDlet midlet = TestGame.launch();
        Player player = (Player) TestGame.get(SoundPlayer.class, "player");
        assertEquals(Player.STARTED, player.getState());
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertEquals(Player.CLOSED, player.getState());
        assertEquals(null, TestGame.get(SoundPlayer.class, "player"));
    }
}
