package hisense.phone.monitor.camera.exception;

/**
 * The camera is missing, or it rejected the parameters or the API asked for.
 */
public class CameraNotSupportException extends Exception {
    public CameraNotSupportException() {
        super("camera not supported");
    }
}
