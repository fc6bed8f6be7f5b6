/*
 * Wraps a native plate recognition library behind a lazily created singleton. initPlateRecognition
 * loads the model and creates the history list, so it must run before Recognizate or
 * getBestConfidenceInfo. Recognizate passes image bytes and tuning values to native code, parses
 * the slash and comma separated result into PlateInfo objects, and keeps the most confident plate
 * of each of the last two successful frames. getBestConfidenceInfo returns the more confident of
 * those two, or a PlateInfo built from 0 until two frames in a row succeed; any error or empty
 * frame resets that history.
 */
package com.bradalor.hailianphone;

import com.bradalor.hailianphone.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlateRecognizer {
    private static class PlateRecognizerHolder {
        private static final PlateRecognizer INSTANCE = new PlateRecognizer();
    }

    public static final PlateRecognizer getInstance() {
        return PlateRecognizerHolder.INSTANCE;
    }

    private PlateRecognizer() {
    }

    static {
        // The native library is loaded when the class initializes, before any native method below
        // can be called.
        System.loadLibrary("hyperlpr");
    }

    private static native String recognizate(byte[] bytes, int panelHeight, int panelWidth, float k, int minSize, int maxSize, int guassPad, float colorTh);

    private static native void initRecognizer(String dataPath);

    private static native void releasePlateRecognizer();

    /**
     * History of the best plate per frame, holding at most two entries; it is null until
     * initPlateRecognition runs.
     */
    public List<PlateInfo> ques;

    /**
     * 车牌识别初始化
     */
    public void initPlateRecognition(String modelpath) {
        initRecognizer(modelpath);
        ques = new ArrayList<>();
    }

    /**
     * Each slash-separated segment must have exactly seven comma-separated fields: a trimmed name,
     * five integers and a float. A segment with one field stops parsing, and any other count
     * throws. For example sessionError/3 first adds a PlateInfo built from 3, then its first
     * segment has one field, so the loop stops with that one entry. An empty result gives one
     * empty segment and an empty list.
     */
    private static List<PlateInfo> parserPlate(String res) {
        List<PlateInfo> plateinfos = new ArrayList<>();

        if (res.indexOf("sessionError") != -1) {
            String[] platesss = res.split("/");
            int error = Integer.parseInt(platesss[1]);
            PlateInfo plateInfo = new PlateInfo(error);
            plateinfos.add(plateInfo);
        }

        String[] conncat = res.split("/");
        for (int i = 0; i < conncat.length; ++i) {
            String[] plateArray = conncat[i].split(",");
            if (plateArray.length == 1) {
                break;
            } else if (plateArray.length != 7) {
                throw new ArrayIndexOutOfBoundsException("");
            }
            PlateInfo plateInfo = new PlateInfo(plateArray[0].trim(), Integer.parseInt(plateArray[1]),
                    Integer.parseInt(plateArray[2]), Integer.parseInt(plateArray[3]), Integer.parseInt(plateArray[4]),
                    Integer.parseInt(plateArray[5]), Float.parseFloat(plateArray[6]));
            plateinfos.add(plateInfo);
        }
        return plateinfos;

    }

    /**
     * The list must not be empty. On equal confidence the earlier entry wins because only a
     * strictly greater value replaces it.
     */
    private PlateInfo getMaxPlateInfo(List<PlateInfo> l) {
        PlateInfo plateInfo = l.get(0);
        for (int i = 1; i < l.size(); i++) {
            if (l.get(i).getConfidence() > plateInfo.getConfidence()) {
                plateInfo = l.get(i);
            }
        }
        return plateInfo;
    }

    public List<PlateInfo> Recognizate(byte[] src, int panelHeight, int panelWidth, float k, int minSize, int maxSize, int guassPad, float colorTh) {
        String res = recognizate(src, panelHeight, panelWidth, k, minSize, maxSize, guassPad, colorTh);
        Logger.d("concat_res", res);
        List<PlateInfo> list = parserPlate(res);
        // An error result or no plates clears the history, so getBestConfidenceInfo needs two
        // consecutive successful frames again.
        if (list.size() == 0 || res.indexOf("sessionError") != -1) {
            ques.clear();
        } else {
            PlateInfo bestPlate = getMaxPlateInfo(list);
            // Keeps a sliding window of two: with entries A and B, a new C removes A and leaves B
            // and C.
            if (ques.size() < 2) {
                ques.add(bestPlate);
            } else {
                ques.remove(0);
                ques.add(bestPlate);
            }
        }
        // Returns every parsed plate of this frame, not only the best one kept in the history.
        return list;
    }


    public PlateInfo getBestConfidenceInfo() {
        Logger.d("debug_d", String.valueOf(ques.size()));
        // With fewer than two recent frames there is no comparison, so a PlateInfo built from 0 is
        // returned instead of null.
        if (ques.size() >= 2) {
            return getMaxPlateInfo(ques);
        }
        return new PlateInfo(0);
    }

    public void releaseJni() {
        releasePlateRecognizer();
    }
}
