package hisense.phone.monitor.camera;

/**
 * Camera events of CameraLivingView: open result, camera switch, and the frames read back for
 * face or plate recognition.
 */
public interface CameraListener {
    int CAMERA_NOT_SUPPORT = 1;
    int CAMERA_OPEN_FAILED = 2;

    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();

    void onCameraFrame(byte[] glFrameByte, int w, int h, int[] oriByte);
}
