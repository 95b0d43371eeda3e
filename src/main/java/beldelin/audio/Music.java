/*
 * Wraps a MediaPlayer that SoundManager.loadMusic has already prepared, forwarding looping and
 * start calls to it. Release stops and frees the player, clears the field and then unregisters
 * this object from its manager.
 */
package beldelin.audio;

import android.media.MediaPlayer;

import java.io.IOException;

public final class Music {
    private MediaPlayer      player;
    private String           path;
    private final SoundManager manager;
    /**
     * Starts true because the manager prepares the player before building this object; play calls
     * prepare only while this is false.
     */
    private boolean          prepared = true;

    Music(String path, SoundManager manager, MediaPlayer player) {
        this.path = path;
        this.manager = manager;
        this.player = player;
    }

    /** @return the path to the music file relative to the applications asset directory */
    public final String getPath() {
        return path;
    }

    public final void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** Releases all resources of this music. */
    public final void release() {
        // An already released instance returns here, so the manager is notified only once.
        if (player == null) return;
        try {
            if (player.isPlaying()) player.stop();
            player.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            player = null;
            manager.releaseMusic(this);
        }
    }

    public final void play() {
        // A player that is already running is left alone rather than restarted.
        if (player.isPlaying()) return;
        try {
            if (!prepared) {
                player.prepare();
                prepared = true;
            }
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
