/*
 * Plays one classpath audio resource through a Mobile Media API Player, choosing the content type
 * from the file suffix. Each constructor realizes and prefetches the player. Playback starts only
 * when setVolume or playLooping runs. The player sits in a static field, so all instances and the
 * static stop and release share whichever player was created last.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
	
	private static Player player;
	private VolumeControl volumeControl;
	private String resourcePath;
	private InputStream resourceStream;
	
	/**
	 * Set only by playLooping and read by playerUpdate, so restarting at end of media needs that
	 * call first.
	 */
	private boolean loopOnEnd = false;
	
	public SoundPlayer(String sPath){
		resourcePath = sPath;
		String sType = "";
		resourceStream = getClass().getResourceAsStream(this.resourcePath);
		
		try {
			
			// detect mime type
			if (resourcePath.endsWith("wav") || resourcePath.endsWith("WAV"))
				sType = "audio/x-wav";
			else if (resourcePath.endsWith("mid") || resourcePath.endsWith("MID"))
				sType = "audio/midi";
	
			player = Manager.createPlayer(resourceStream, sType);
			
			player.realize();
			player.prefetch();
			// A loop count of -1 makes the player repeat indefinitely.
			player.setLoopCount(-1);
		}
		catch (Exception e) {}
	}
	
	/**
	 * The int argument is never read; it only selects this variant with loop count 0.
	 */
	public SoundPlayer(String sPath, int i){
		resourcePath = sPath;
		String sType = "";
		resourceStream = getClass().getResourceAsStream(this.resourcePath);
		
		try {
			
			// detect mime type
			if (resourcePath.endsWith("wav") || resourcePath.endsWith("WAV"))
				sType = "audio/x-wav";
			else if (resourcePath.endsWith("mid") || resourcePath.endsWith("MID"))
				sType = "audio/midi";
	
			player = Manager.createPlayer(resourceStream, sType);
			player.realize();
			player.prefetch();
			player.setLoopCount(0);
		}
		catch (Exception e) {}
	}
	
	/**
	 * Starts the player if it is not in the STARTED state, then sets the level, so adjusting
	 * volume also begins playback.
	 */
	public final void setVolume(int level) {
		
	try {
		if(player.getState() != Player.STARTED){
			player.start();
		}
	
	} catch (MediaException e) {
		e.printStackTrace();
	}	
		volumeControl = (VolumeControl)player.getControl("VolumeControl");
    	volumeControl.setLevel(level);    	
    	
    }
	
	public final void playLooping(int volume, boolean loop) {
		
		setVolume(volume);
		
		player.addPlayerListener(this);
		
		loopOnEnd = loop;
	}
	
	public static void stop() {
		try {
			if (player.getState() == Player.STARTED)
				player.stop();
		} catch (MediaException e) { }
	}
	
	public static void release() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	@Override
	public final void playerUpdate(Player player, String event, Object eventData) {
		// When looping was requested, re-running realize, prefetch and start replays the finished
		// media.
		if (loopOnEnd && (event == PlayerListener.END_OF_MEDIA))
			try {
				player.realize();
				player.prefetch();
				player.start();
			}
		catch (Exception e) {}
		
	}
}
