/*
 * Wraps one MIDP Player for a named sound. prepare builds the player from the resource
 * "/<name>.wav", realizes and prefetches it, then sets its volume; play starts it; release stops,
 * closes and drops it. applyVolume reads the shared GameCanvas.volumeLevel, so it is called again
 * after that level changes. prepare answers false on any exception instead of throwing.
 */
package app.audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
    public Player player;
    private String name;

    public AudioPlayer(String name) {
        this.name = name;
    }

    // The sound resource "/<name>.wav" (audio/x-wav), realized and prefetched
    public final boolean prepare() {
        try {
            // The resource is looked up through String's class, so the leading slash makes the
            // path absolute from the jar root.
            player = Manager.createPlayer("".getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".wav").toString()), "audio/x-wav");
            player.realize();
            player.prefetch();
            applyVolume();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void play() {
        try {
            // Any failure to start, including a null player, is swallowed, so a sound that cannot
            // play never stops the caller.
            player.start();
        } catch (Exception e) {
        }
    }

    public final void release() {
        // Makes a second release, or a release after a failed prepare, a no-op.
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
        player.close();
        player = null;
    }

    // GameCanvas.volumeLevel runs 0..150, VolumeControl 0..100
    public final void applyVolume() {
        if (player == null) {
            return;
        }
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // Example: level 150 gives 100, 75 gives 50; integer division turns level 1 into 0.
            control.setLevel(GameCanvas.volumeLevel * 100 / 150);
        }
    }
}
