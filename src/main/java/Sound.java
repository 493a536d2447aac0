import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The sound cues: WAV resources /res/<id> (184549634..184549643) played one at a time through the
 * MIDP media players.
 */
final class Sound {
	// The sound setting (options; asked at start-up). Nothing plays while it is off.
	public static boolean enabled;
	// The second on/off setting of the options; nothing plays while it is on.
	public static boolean muted;

	// The cue playing now, or null.
	private static Player player;

	/**
	 * Plays sound id once, or over and over with loop, in place of the one playing.
	 */
	public static synchronized void play(int id, boolean loop) {
		if (!enabled || muted)
			return;
		// The old cue is closed first, even when the new one then fails to start.
		stop();
		Player p = null;
		try {
			p = Manager.createPlayer(Resources.openStream(id), "audio/x-wav");
			p.realize();
			p.prefetch();
			if (loop)
				p.setLoopCount(-1);
			p.start();
			// Kept only once start succeeded; a player that failed is closed in a catch and never
			// kept.
			player = p;
		} catch (MediaException e) {
			// A player that cannot be made or started just doesn't play: the game goes on silent.
			close(p);
		} catch (IOException e) {
			close(p);
		} catch (IllegalArgumentException e) {
			// The host's sound system has no line for the format (no sound device): no sound.
			close(p);
		} catch (IllegalStateException e) {
			close(p);
		} catch (SecurityException e) {
			// The device does not allow the media player: no sound.
			close(p);
		}
	}

	/**
	 * Stops the cue playing, if any, and frees its player.
	 */
	public static synchronized void stop() {
		close(player);
		player = null;
	}

	private static void close(Player p) {
		if (p != null)
			p.close();
	}
}
