package hisense.phone.monitor.camera.exception;

/**
 * The camera device could not be opened or connected.
 */
public class CameraHardwareException extends Exception {
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
