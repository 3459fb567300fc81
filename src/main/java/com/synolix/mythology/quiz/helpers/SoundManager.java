package com.synolix.mythology.quiz.helpers;

import android.content.Context;
import android.media.SoundPool;

/**
 * Short sounds through Android's SoundPool, played at one volume.
 */
public class SoundManager {

    private final Context context;
    private final SoundPool soundPool;
    private float volume = 1f;

    public SoundManager(Context context) {
        this.context = context;
        // At most four sounds play at once.
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    }

    public int load(int rawResId) {
        // Returns the id play needs. SoundPool loads asynchronously, so a play right after load
        // may be silent.
        return soundPool.load(context, rawResId, 1);
    }

    /** The volume as a percentage: 100 is full. */
    public void setVolume(float percent) {
        // 50 gives 0.5; it applies from the next play, not to sounds already playing.
        volume = percent / 100f;
    }

    public void play(int soundId) {
        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }
}
