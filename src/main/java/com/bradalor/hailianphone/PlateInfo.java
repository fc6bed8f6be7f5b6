package com.bradalor.hailianphone;

/**
 * One licence plate found by {@link PlateRecognizer}: its text, five integer fields of the native
 * record (plate type and box x, y, width, height) and the confidence. A result built from an error
 * code alone has no text and confidence 0.
 */
public class PlateInfo {
    public String plateName;
    public int plateType;
    public int x;
    public int y;
    public int width;
    public int height;
    public float confidence;
    public int errorCode;

    public PlateInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    public PlateInfo(String plateName, int plateType, int x, int y, int width, int height, float confidence) {
        this.plateName = plateName;
        this.plateType = plateType;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.confidence = confidence;
    }

    public float getConfidence() {
        return confidence;
    }
}
