/*
 * Loads audio from the app's assets: music as prepared MediaPlayers wrapped in Music, and short
 * effects into one SoundPool allowing 16 simultaneous streams. Loaded Music objects stay in a list
 * until Music.release removes them through releaseMusic. The constructor sends the hardware volume
 * keys to the music stream. Both loaders only log failures and return null.
 */
package beldelin.audio;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import beldelin.view.AndroidDevice;

import java.util.ArrayList;

public final class SoundManager {
    private final ArrayList    musicPlayers = new ArrayList();
    private final AudioManager audioManager;
    /**
     * Up to 16 streams play together, all on the music stream type.
     */
    private SoundPool         soundPool    = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

    public SoundManager(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public final Music loadMusic(String fileName) {
        // Any failure in opening, setting or preparing is only logged, the player and descriptor
        // are let go, and the method returns null, so callers must check the result.
        MediaPlayer player = null;
        AssetFileDescriptor d = null;
        try {
            player = new MediaPlayer();
            d = AndroidDevice.assets.openFd(fileName);
            player.setDataSource(d.getFileDescriptor(), d.getStartOffset(), d.getLength());
            // The descriptor is closed as soon as the player has its file descriptor, offset and
            // length, before prepare.
            d.close();
            player.prepare();
            Music music = new Music(fileName, this, player);
            // Adding and removing both lock the list itself, so the two never interleave.
            synchronized (musicPlayers) {
                musicPlayers.add(music);
            }
            return music;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (player != null) player.release();
            try {
                if (d != null) d.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected final void releaseMusic(Music music) {
        synchronized (musicPlayers) {
            musicPlayers.remove(music);
        }
    }

    public final SoundEffect loadSound(String fileName) {
        try {
            AssetFileDescriptor d = AndroidDevice.assets.openFd(fileName);
            // The sound id returned by load is stored in the effect; SoundPool finishes loading
            // asynchronously.
            SoundEffect soundEffect = new SoundEffect(soundPool, audioManager, soundPool.load(d, 1));
            d.close();
            return soundEffect;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
