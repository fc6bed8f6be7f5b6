/*
 * Preloads six raw audio clips into one shared SoundPool and plays them on a new thread for each
 * call. `init` must run first so the samples are loaded. `play` then uses the static pool
 * directly.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bradalor.hailianphone.R;

public class SoundPlayUtils {

    static Context mContext;

    static int[] soundFile = {
            R.raw.pttaccept8k16bit, R.raw.pttrelease8k16bit, R.raw.pttcall, R.raw.on8k16bit, R.raw.off8k16bit,
            R.raw.beep
    };

    public static SoundPlayUtils soundPlayUtils;

    /**
     * The pool is sized so all six clips can sound at once, and the trailing 0 is the
     * source-quality argument.
     */
    public static SoundPool mSoundPlayer = new SoundPool(soundFile.length, AudioManager.STREAM_MUSIC, 0);

    public static SoundPlayUtils init(Context context) {
        mContext = context;
        // Only the first call loads samples; later calls just replace mContext and return the same
        // instance.
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
            try {
                mSoundPlayer.load(mContext, soundFile[0], 1);
                mSoundPlayer.load(mContext, soundFile[1], 1);
                mSoundPlayer.load(mContext, soundFile[2], 1);
                mSoundPlayer.load(mContext, soundFile[3], 1);
                mSoundPlayer.load(mContext, soundFile[4], 1);
                mSoundPlayer.load(mContext, soundFile[5], 1);
            } catch (RuntimeException e) {
            }
        }
        return soundPlayUtils;
    }

    public static void play(final int soundID) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d("SoundPlayUtils", "====>play soundID:" + soundID);
                // Plays at full volume on both channels with priority 0, no loop and normal rate;
                // soundID must be the sample ID SoundPool assigned, not an index into soundFile.
                mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
            }
        }).start();
    }
}
