package hisense.phone.monitor.camera;

import android.media.ImageReader;

import hisense.phone.monitor.entity.FileEntity;

/**
 * Photo callbacks of CameraHolder. getFilename may name the target file; null picks the default.
 */
public interface CameraPicListener {
    void onTakePicSuccess(Object file, String endTime);

    void onTakePicFail(int error);

    void onTakePic(String path, String name, String endTime, Object file);

    FileEntity getFilename();

    void onImageAvailable(ImageReader reader);
}
