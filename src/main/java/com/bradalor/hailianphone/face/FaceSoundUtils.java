/*
 * Holds one process-wide SoundPool loaded with three raw clips and plays them off the calling
 * thread. getInstance builds the singleton on first use with the application context, which loads
 * the clips; play then starts each sound on a new thread.
 */
package com.bradalor.hailianphone.face;

import android.content.Context;
import android.media.SoundPool;

import com.bradalor.hailianphone.R;

import hisense.phone.monitor.utils.ContextUtil;

public class FaceSoundUtils {
    static int[] soundFile = {
            R.raw.camera_click,
            R.raw.face_alignment,
            R.raw.alarmuser
    };
    /**
     * The pool allows as many streams at once as there are clips.
     */
    public static SoundPool mSoundPlayer = new SoundPool(soundFile.length, 0, 0);
    static Context mContext;
    private static FaceSoundUtils soundPlayUtils;

    public static FaceSoundUtils getInstance() {
        if (soundPlayUtils == null) {
            synchronized (FaceSoundUtils.class) {
                if (soundPlayUtils == null)
                    soundPlayUtils = init(ContextUtil.get().getApplicationContext());
            }
        }
        return soundPlayUtils;
    }

    public static FaceSoundUtils init(Context context) {
        if (soundPlayUtils == null)
            soundPlayUtils = new FaceSoundUtils();
        // Each call loads all three clips into the shared pool again. Loading is asynchronous, so
        // a play made right away may find a sample not ready yet.
        mContext = context;
        mSoundPlayer.load(mContext, soundFile[0], 1);
        mSoundPlayer.load(mContext, soundFile[1], 1);
        mSoundPlayer.load(mContext, soundFile[2], 1);
        return soundPlayUtils;
    }

    public void play(final int soundID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // soundID is a SoundPool sample ID of the kind load returns, not an index into
                // soundFile. The sound plays at full volume on both sides, with no loop and at
                // normal rate.
                mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
            }
        }).start();
    }
}
