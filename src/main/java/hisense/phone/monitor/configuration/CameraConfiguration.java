package hisense.phone.monitor.configuration;

/**
 * What the camera is opened with: preview size, frame rate, facing, orientation, focus mode and
 * the display rotation in degrees.
 */
public final class CameraConfiguration {
    public static final int DEFAULT_HEIGHT = 720;
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_FPS = 15;
    public static final Facing DEFAULT_FACE = Facing.BACK;
    public static final Orientation DEFAULT_ORIENTATION = Orientation.PORTRAIT;
    public static final FocusMode DEFAULT_FOCUSMODE = FocusMode.AUTO;

    public enum Facing {FRONT, BACK}

    public enum Orientation {LANDSCAPE, PORTRAIT}

    public enum FocusMode {AUTO, TOUCH}

    public final int height;
    public final int width;
    public final int videoWidth;
    public final int videoHeight;
    public final int fps;
    public final int displayDegress;
    public final Facing facing;
    public final Orientation orientation;
    public final FocusMode focusMode;

    private CameraConfiguration(Builder builder) {
        height = builder.height;
        width = builder.width;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        facing = builder.facing;
        fps = builder.fps;
        displayDegress = builder.displayDegress;
        orientation = builder.orientation;
        focusMode = builder.focusMode;
    }

    public static CameraConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int height = DEFAULT_HEIGHT;
        private int width = DEFAULT_WIDTH;
        private int videoWidth = DEFAULT_WIDTH;
        private int videoHeight = DEFAULT_HEIGHT;
        private int fps = DEFAULT_FPS;
        private int displayDegress = -1;
        private Facing facing = DEFAULT_FACE;
        private Orientation orientation = DEFAULT_ORIENTATION;
        private FocusMode focusMode = DEFAULT_FOCUSMODE;

        public Builder setPreview(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        /**
         * Rotation of the preview on the display in degrees; -1 follows the camera's mounting.
         */
        public Builder setDisplayDegress(int degress) {
            this.displayDegress = degress;
            return this;
        }

        public Builder setFocusMode(FocusMode focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
