/*
 * Hooks MediaRecord calls: onFinishStartPreview once both formats exist, onGetMediaFileName for
 * each new file, and onFinishMediaRecord(String) after each file closes.
 */
package com.example.mediarecordengine;

public interface MediaRecordCallback
{
    void onFinishStartPreview();

    String onGetMediaFileName();
    void onFinishMediaRecord(String recordedFilePath);
    void onFinishMediaRecord(MediaFileInfo recordedFileInfo);

    MediaFileInfo onGetMediaFileInfo();
    void onStartMediaRecordFailed(String recordedFilePath);
    void onStartMediaRecordFailed(MediaFileInfo recordedFileInfo);
}
