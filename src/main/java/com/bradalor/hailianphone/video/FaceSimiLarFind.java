/*
 * Runs as a Callable that returns a FaceCompareEntity, so it can be submitted to an executor and
 * read from its Future. It logs the name of the worker thread it runs on.
 */
package com.bradalor.hailianphone.video;

import android.graphics.Bitmap;

import com.bradalor.hailianphone.objectbox.FaceBlackEntity;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity;
import com.bradalor.hailianphone.util.Logger;

import java.util.List;
import java.util.concurrent.Callable;

public class FaceSimiLarFind implements Callable<FaceCompareEntity> {
    private static final String TAG = "FaceSimiLarFind";
    private int faceSimilarThreshold;
    private List<FaceBlackEntity> blackLists;
    private float similar;
    private int[] oriByte;
    private int dataW;
    private int dataH;
    private Bitmap bitmap;
    private float[] source;
    private float[] des;

    @Override
    public FaceCompareEntity call() throws Exception {
        // A null blackLists aborts the task with an exception, which reaches the caller through
        // Future.get.
        if (blackLists == null) throw new Exception("blackLists is null");

        int compareTime = 0;
        FaceCompareEntity targetCmp = null;
        if (0 == compareTime) {
            throw new Exception("not find cpmpare result");
        }

        Logger.d(TAG, "BgVideoService Recognition FaceSimiLarFind threadName:" + Thread.currentThread().getName());

        return targetCmp;
    }
}
