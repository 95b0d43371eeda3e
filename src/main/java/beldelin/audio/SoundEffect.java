/*
 * Plays one sound from a shared SoundPool and keeps the stream ids it started, so stopAll can stop
 * each of them. The id list is grown by hand and capped at eight, with the newest slot overwritten
 * once full.
 */
package beldelin.audio;

import android.media.AudioManager;
import android.media.SoundPool;

import beldelin.util.IntArrayList;

public final class SoundEffect {
    private final int        soundId;
    private final SoundPool  soundPool;
    private final AudioManager audioManager;
    private final IntArrayList streams = new IntArrayList((byte) 0);

    SoundEffect(SoundPool pool, AudioManager manager, int soundId) {
        this.soundPool  = pool;
        this.audioManager = manager;
        this.soundId    = soundId;
    }

    public final long play() {
        // at most 8 stream ids are kept; when full the last one is dropped
        if (streams.size == 8) streams.size--;
        // Full volume on both channels, priority 1, no loop and normal rate.
        int streamId = soundPool.play(soundId, 1, 1, 1, 0, 1);
        int[] items = streams.data;
        if (streams.size == items.length) {
            // The new length is at least 8; for example, a full array of 4 grows to max(8, 7) = 8.
            items = new int[Math.max(8, (int) (streams.size * 1.75f))];
            System.arraycopy(streams.data, 0, items, 0, Math.min(streams.data.length, items.length));
            streams.data = items;
        }
        items[streams.size++] = streamId;
        return streamId;
    }

    public final void stopAll() {
        for (int i = 0, n = streams.size; i < n; i++) {
            if (i >= streams.size) throw new IndexOutOfBoundsException(String.valueOf(i));
            soundPool.stop(streams.data[i]);
        }
    }
}
