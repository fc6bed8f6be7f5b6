package hisense.phone.monitor.camera;

/**
 * One camera of the device and what was learnt when it was set up.
 */
public class CameraData {
    public static final int FACING_FRONT = 1;
    public static final int FACING_BACK = 2;

    public int cameraID;
    public int cameraFacing;
    public int cameraWidth;
    public int cameraHeight;
    public boolean hasLight;
    public int orientation;
    public boolean supportTouchFocus;
    public boolean touchFocusMode;

    public CameraData(int id, int facing) {
        cameraID = id;
        cameraFacing = facing;
    }
}
