package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one MIDI resource at a time; each play call closes the previous player first.
 */
public final class SoundPlayer implements PlayerListener {
    /** The MIME types of the sounds */
    public static final String[] MIME_TYPES = new String[] {
         "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi",
         "audio/midi", "audio/midi"
    };
    /** The player instance */
    public Player player = null;
    /** True if the player is muted */
    public boolean muted;

    /**
     * @see javax.microedition.media.PlayerListener#playerUpdate(javax.microedition.media.Player,
     *      java.lang.String, java.lang.Object)
     */
    public final void playerUpdate(Player p, String event, Object data) {
    }

    /**
     * Play a sound in a loop.
     * 
     * @param sound
     *            the index of the sound
     * @param loop
     *            The number of times to loop
     */
    public final void play(int sound, int loop) {
        System.out.println("in the play");

        // When muted, nothing is stopped or started here; setMuted(true) has already stopped
        // playback.
        if (muted) {
            return;
        }

        try {
            stop();

            // Path example: sound 1 loads "/sound/1.mid". sound also indexes MIME_TYPES, so it
            // must be 0..6.
            String name = "/sound/" + sound + ".mid";
            InputStream in = getClass().getResourceAsStream(name);

            // A missing resource is only logged; createPlayer then fails and the catch below
            // reports it.
            if (in == null) {
                System.out.println("sound is null");
            }

            player = Manager.createPlayer(in, MIME_TYPES[sound]);
            player.addPlayerListener(this);

            System.out.println("playing");

            // A loop count of -1 makes the player repeat indefinitely.
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            System.out.println("sound:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets the sound muted.
     * 
     * @param val
     *            True to mute
     */
    public final void setMuted(boolean val) {
        muted = val;
        if (muted) {
            stop();
        }
    }

    /**
     * stops the player
     */
    public final void stop() {
        try {
            if (player != null) {
                // A player that is stopped here becomes PREFETCHED, so the next check also
                // deallocates it. Setting player to null makes repeated calls do nothing.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.close();
                player = null;
            }
        } catch (Exception e) {
            System.out.println("in stopSound: " + e);
        }
    }
}
