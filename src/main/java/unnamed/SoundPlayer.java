/*
 * Plays one sound resource at a time through MMAPI players and tracks that sound in the static
 * current. openTyped loads a resource into an in-memory stream; play builds the Player from it on
 * first use, stops and closes whatever current held, and makes this sound current. stopCurrent,
 * pauseAll, resumeAll and setMuted act only on current, and pauseDepth counts nested pauses so
 * sound resumes only after the last resumeAll. A loopCount of 0 marks a sound that loops without
 * end, and only such sounds are restarted on resume or unmute.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener {

    /**
     * Level 20 on the 0 to 100 scale of VolumeControl, applied when a player is prefetched.
     */
    public static int defaultVolume = 0x14;
    public SoundCallback listener;
    public ByteArrayInputStream stream;
    public volatile Player player;
    public int loopCount;
    public static SoundPlayer current;

    private VolumeControl volumeControl;

    public static boolean enabled = true;
    public static boolean muted;
    public static boolean active = false;
    public String mimeType;
    public String sourcePath;
    /**
     * Counts pauseAll calls not yet matched by resumeAll; while it is above zero, stopCurrent
     * keeps the media time and setMuted neither closes nor replays.
     */
    public static int pauseDepth;
    public static boolean resumeOnUnmute = false;
    private static boolean ended = false;

    /**
     * Same as openTyped, with the type defaulting to MIDI.
     */
    public static SoundPlayer open(String path) throws IOException {
        return openTyped(path, null);
    }

    /**
     * The whole resource is read into memory so the same bytes can rebuild a player after a close.
     * Any failure while reading is swallowed and leaves stream null, so a later play fails inside
     * its own catch.
     */
    public static SoundPlayer openTyped(String path, String type) throws IOException {
        SoundPlayer sp = new SoundPlayer();
        if(type == null) type = "audio/midi";
        sp.mimeType = type;
        try {
            sp.sourcePath = path;
            sp.stream = RecordStorage.readResourceStream(path);
        } catch (Throwable e) {}
        return sp;
    }

    /**
     * When muted nothing is played, yet this sound still becomes current with its loop count, so
     * an unmute or resumeAll can start it later; a swallowed error has the same result.
     */
    public void play(int loops) {
        try {
            if(!muted) {
                if(current != null && current.player != null) {
                    // A running sound is stopped before another begins; a different player is
                    // closed too.
                    if(current.player.getState() == Player.STARTED) current.player.stop();
                    if(current != this) {
                        current.player.close();
                        current.player = null;
                    }
                }
                // The stream is rewound before each createPlayer because an earlier player may
                // have read it to the end. For 3GPP data one MIME type is tried first and, on
                // MediaException, the other one once.
                if(player == null) {
                    if(mimeType.equals("video/3gpp") || mimeType.equals("audio/3gpp")) {
                        stream.reset();
                        try {
                            player = Manager.createPlayer(stream, mimeType);
                        } catch(MediaException e) {
                            if(mimeType.equals("video/3gpp")) mimeType = "audio/3gpp";
                            else mimeType = "video/3gpp";
                            player = Manager.createPlayer(stream, mimeType);
                        }
                        player.realize();
                        player.addPlayerListener(this);
                    } else {
                        stream.reset();
                        player = Manager.createPlayer(stream, mimeType);
                        player.addPlayerListener(this);
                    }
                }
                if(player != null) {
                    // States under PREFETCHED need prefetch, and the volume control is
                    // fetched and applied only then.
                    if(player.getState() < Player.PREFETCHED) {
                        player.prefetch();
                        try {
                            volumeControl = (VolumeControl) player
                                .getControl("javax.microedition.media.control.VolumeControl");
                        } catch (Exception e) { volumeControl = null; }
                        applyVolume();
                    }
                    // Rewinding to zero restarts even a player that was only stopped. loops 0
                    // becomes -1, which MMAPI treats as looping without end, so play(0) loops and
                    // play(1) plays once.
                    player.setMediaTime(0L);
                    player.setLoopCount(loops == 0 ? -1 : loops);
                    player.start();
                }
            }
        } catch (Throwable e) {}
        current = this;
        loopCount = loops;
    }

    /**
     * The media time goes back to 0 only outside a pause; the player is closed either way, so the
     * next play builds a new one from the stream.
     */
    public static void stopCurrent() {
        if(current != null) {
            try {
                if(current.player != null) {
                    if(current.player.getState() == Player.STARTED) {
                        current.player.stop();
                        if(pauseDepth == 0) current.player.setMediaTime(0L);
                    }
                    current.player.close();
                    current.player = null;
                }
            } catch (Throwable e) { current.player = null; }
            current = null;
        }
    }

    /**
     * Muting closes the current player unless a pause is active; unmuting restarts the current
     * sound only if it loops (loopCount 0) and resumeOnUnmute is set.
     */
    public static void setMuted(boolean muted) {
        if(SoundPlayer.muted != muted) {
            SoundPlayer.muted = muted;
            if(pauseDepth == 0 && current != null) {
                if(muted) {
                    try {
                        if(current.player != null) {
                            if(current.player.getState() == Player.STARTED) {}
                            current.player.close();
                            current.player = null;
                        }
                    } catch (Throwable e) {}
                } else if(current.loopCount == 0 && resumeOnUnmute) {
                    current.play(current.loopCount);
                }
            }
        }
    }

    /**
     * stopCurrent clears current, and it is put back so resumeAll still knows which sound to
     * restart. Two pauseAll calls and one resumeAll leave pauseDepth at 1 and the sound silent.
     */
    public static void pauseAll() {
        pauseDepth++;
        if(current != null) {
            SoundPlayer saved = current;
            stopCurrent();
            current = saved;
        }
    }

    public static void resumeAll() {
        pauseDepth--;
        if(pauseDepth == 0 && !muted && current != null && current.loopCount == 0)
            current.play(0);
    }

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean enabled) { SoundPlayer.enabled = enabled; }

    /**
     * Events are compared by reference with the PlayerListener constants, and at end of media the
     * listener receives sourcePath.
     */
    public void playerUpdate(Player p, String event, Object data) {
        if(event == PlayerListener.END_OF_MEDIA) {
            if(loopCount == 0) setEnded(true);
            else setEnded(false);
        }
        if(event == PlayerListener.STARTED)
            setEnded(true);
        if(event == PlayerListener.STOPPED)
            setEnded(false);
        if(event == PlayerListener.END_OF_MEDIA && listener != null)
            listener.onMessage(sourcePath);
    }

    public static boolean isSupported() { return true; }

    private void applyVolume() {
        if(volumeControl != null) volumeControl.setLevel(defaultVolume);
    }

    /**
     * The new level is stored for later prefetches and applied at once only if the current player
     * is running.
     */
    public static void setVolume(int vol) {
        SoundPlayer.defaultVolume = vol;
        if(current != null && current.player != null && current.player.getState() == Player.STARTED)
            current.applyVolume();
    }

    private static void setEnded(boolean ended) {
        SoundPlayer.ended = ended;
    }

    private SoundPlayer() {}
}
