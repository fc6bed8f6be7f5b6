/*
 * Runs a camera session's lifecycle: startInternal arms an open, createSessionInternal asks the
 * subclass's createCameraSession to build a session, and createSessionCallback adopts the result,
 * retries after a delay or reports failure. A live session reports errors, disconnects, closes and
 * frames through cameraSessionEventsHandler, which ignores most events from sessions other than
 * currentSession and feeds frames to the capture pipeline. A camera switch stops the current
 * session and reopens with another device name, and switchState defers a switch asked for while a
 * session is still opening. The sessionOpening flag and currentSession together stop startInternal
 * from opening a second session.
 */
package com.zalmevik.hirtc.android.kit.engine.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.hirtc.android.kit.HiCloudCapture;
import com.zalmevik.hirtc.android.kit.HiCloudLog;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;

public abstract class CameraCapturer extends HiCloudCapture {
    /**
     * Wait before each retry after a failed open; it is also added to the timeout so the timeout
     * counts from when the delayed attempt begins.
     */
    private static final int OPEN_CAMERA_DELAY_MS = 500;
    /**
     * Time an open may take before openCameraTimeoutRunnable reports an error;
     * createSessionInternal schedules it at delay plus this value, e.g. 500 + 10000 = 10500 ms for
     * a retry.
     */
    private static final int OPEN_CAMERA_TIMEOUT = 10000;
    private final CameraEnumerator cameraEnumerator;
    @NonNull
    private final CameraEventsHandler eventsHandler;
    @Nullable
    private CameraSwitchHandler switchEventsHandler;
    /**
     * True from when an open is requested until onDone or onFailure settles it; stopInternal
     * clears it so a session that finishes opening afterwards is stopped instead of adopted.
     */
    private boolean sessionOpening;
    @Nullable
    private CameraSession currentSession;
    private static final int MAX_OPEN_CAMERA_ATTEMPTS = 3;
    /**
     * Set to 3 by startInternal and to 1 by a switch; onFailure decrements it and retries while it
     * stays above zero, so a start gets three attempts (3 to 2 retry, 2 to 1 retry, 1 to 0 give
     * up).
     */
    private int openAttemptsRemaining;
    private String cameraName;
    private String extraParameters;
    private String extraRotation;
    private boolean firstFrameObserved;
    private boolean autoFocus = true;
    /**
     * Holds the target index only while a switch is deferred as PENDING; it is -1 otherwise and
     * reset to -1 once a switch picks its device name.
     */
    private int cameraId = -1;

    /**
     * Only reports the error to the handler and leaves session and switch state as they are.
     */
    private final Runnable openCameraTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            eventsHandler.onCameraError("Camera failed to start within timeout.");
        }
    };

    @Nullable
    private final CameraSession.CreateSessionCallback createSessionCallback = new CameraSession.CreateSessionCallback() {

        @Override
        public void onDone(CameraSession session) {
            HiCloudLog.d(TAG, "Create session done. Switch state: " + switchState);
            // The timeout runnable queued in createSessionInternal is removed so it cannot fire
            // after the open has settled.
            removeRunnable(openCameraTimeoutRunnable);
            // stopInternal cleared sessionOpening while this open was in flight, so the new
            // session is closed and never becomes currentSession.
            if (!sessionOpening) {
                session.stop();
                return;
            }
            started = true;
            sessionOpening = false;
            currentSession = session;
            firstFrameObserved = false;
            // An immediate switch finishes here and reports which way the new camera faces; a
            // switch deferred as PENDING starts now that the opening session is current, using the
            // stored cameraId.
            if (switchState == SwitchState.IN_PROGRESS) {
                switchState = SwitchState.IDLE;
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchDone(cameraEnumerator.isFrontFacing(cameraName));
                    switchEventsHandler = null;
                }
            } else if (switchState == SwitchState.PENDING) {
                switchState = SwitchState.IDLE;
                switchCameraInternal(cameraId, switchEventsHandler);
            }
        }

        @Override
        public void onFailure(CameraSession.FailureType failureType, String error) {
            started = false;
            removeRunnable(openCameraTimeoutRunnable);
            // Every failure costs one attempt, including a switch's open, which is given only one.
            openAttemptsRemaining--;

            if (openAttemptsRemaining <= 0) {
                HiCloudLog.w(TAG, "Opening camera failed, passing: " + error);
                sessionOpening = false;
                // A failed switch is reported to its own handler before the general error or
                // disconnect callback, and switchState returns to IDLE so a new switch can be
                // requested.
                if (switchState != SwitchState.IDLE) {
                    if (switchEventsHandler != null) {
                        switchEventsHandler.onCameraSwitchError(error);
                        switchEventsHandler = null;
                    }
                    switchState = SwitchState.IDLE;
                }

                if (failureType == CameraSession.FailureType.DISCONNECTED) {
                    eventsHandler.onCameraDisconnected();
                } else {
                    eventsHandler.onCameraError(error);
                }
            } else {
                HiCloudLog.w(TAG, "Opening camera failed, retry: " + error);
                // A retry keeps sessionOpening set and waits OPEN_CAMERA_DELAY_MS before building
                // the next session.
                createSessionInternal(OPEN_CAMERA_DELAY_MS);
            }
        }
    };

    @Nullable
    private final CameraSession.Events cameraSessionEventsHandler = new CameraSession.Events() {
        @Override
        public void onCameraOpening() {
            // An opening notice while a session is already current is only logged, so the handler
            // hears onCameraOpening only for opens with no active session.
            if (currentSession != null) {
                HiCloudLog.w(TAG, "onCameraOpening while session was open.");
                return;
            }
            eventsHandler.onCameraOpening(cameraName);
        }

        @Override
        public String onCameraExtraParameters() {
            return extraParameters;
        }

        @Override
        public String onCameraExtraRotation() {
            return extraRotation;
        }

        @Override
        public boolean onCameraFocus() {
            return autoFocus;
        }

        @Override
        public void onCameraError(CameraSession session, String error) {
            // The error reaches the handler whichever session raised it, but only an error from
            // currentSession stops capture.
            eventsHandler.onCameraError(error);
            if (session != currentSession) {
                HiCloudLog.w(TAG, "onCameraError from another session: " + error);
                return;
            }
            stopInternal();
        }

        @Override
        public void onCameraDisconnected(CameraSession session) {
            if (session != currentSession) {
                HiCloudLog.w(TAG, "onCameraDisconnected from another session.");
                return;
            }
            eventsHandler.onCameraDisconnected();
            stopInternal();
        }

        @Override
        public void onCameraClosed(CameraSession session) {
            // A close is forwarded when it comes from currentSession or when there is no current
            // session, which covers the session stopInternal has just nulled; a close from an
            // older session while a newer one is current is only logged.
            if (session != currentSession && currentSession != null) {
                HiCloudLog.d(TAG, "onCameraClosed from another session.");
                return;
            }
            eventsHandler.onCameraClosed();
        }

        @Override
        public void onFrameCaptured(CameraSession session, VideoFrame frame) {
            if (session != currentSession) {
                HiCloudLog.w(TAG, "onFrameCaptured from another session.");
                return;
            }
            // onDone resets firstFrameObserved, so the handler hears about the first frame once
            // per adopted session, including after each switch.
            if (!firstFrameObserved) {
                eventsHandler.onFirstFrameAvailable();
                firstFrameObserved = true;
            }

            inputFrame();
            captureFrame(frame);
        }
    };

    /**
     * IDLE when no switch is active, PENDING while a switch waits for an opening session,
     * IN_PROGRESS while the switched-to session opens; it goes back to IDLE whenever a switch
     * finishes, fails or replays a pending request.
     */
    private SwitchState switchState = SwitchState.IDLE;

    /**
     * A null eventsHandler is replaced by an anonymous handler that keeps the interface's empty
     * defaults, so later calls on eventsHandler need no null checks.
     */
    public CameraCapturer(String cameraName, @Nullable CameraEventsHandler eventsHandler, CameraEnumerator cameraEnumerator) {
        if (eventsHandler == null) {
            eventsHandler = new CameraEventsHandler() {
            };
        }


        this.eventsHandler = eventsHandler;
        this.cameraEnumerator = cameraEnumerator;
        this.cameraName = cameraName;
    }

    @Override
    protected void startInternal() {
        // A second start while an open is pending or a session is live is ignored rather than
        // opening another camera.
        if (sessionOpening || currentSession != null) {
            HiCloudLog.w(TAG, "Session already open");
            return;
        }
        sessionOpening = true;
        openAttemptsRemaining = MAX_OPEN_CAMERA_ATTEMPTS;
        createSessionInternal(0);
    }

    @Override
    protected void stopInternal() {
        // Stopping the session before nulling the field means its later onCameraClosed arrives
        // with currentSession null and is still forwarded.
        if (currentSession != null) {
            HiCloudLog.d(TAG, "Stop capture: Nulling session");
            currentSession.stop();
            currentSession = null;
        } else {
            HiCloudLog.d(TAG, "Stop capture: No session open");
        }

        // Clearing this also aborts an open in flight, because its onDone will see the flag false
        // and stop the session.
        sessionOpening = false;
    }

    @Override
    protected void disposeInternal() {

    }

    protected abstract void createCameraSession(
            CameraSession.CreateSessionCallback createSessionCallback,
            CameraSession.Events events,
            SurfaceTextureHelper surfaceTextureHelper,
            String cameraName,
            int width, int height, int framerate
    );

    /**
     * Logs the requested width, height and fps, then hands both callback objects and the surface
     * texture helper to the subclass's createCameraSession.
     */
    private void createSessionWidthLog() {
        HiCloudLog.d(TAG, "createCameraSession " + width + "x" + height + "@" + fps);
        createCameraSession(createSessionCallback,
                cameraSessionEventsHandler,
                getSurfaceTextureHelper(),
                cameraName,
                width, height,
                fps);
        HiCloudLog.d(TAG, "createCameraSession done");
    }

    private void createSessionInternal(int delay) {
        // A null or empty name cannot be opened, so the error is reported without scheduling a
        // timeout or a session.
        if (TextUtils.isEmpty(cameraName)) {
            eventsHandler.onCameraError("no available camera to open");
            return;
        }
        executeOnCaptureThread(openCameraTimeoutRunnable, delay + OPEN_CAMERA_TIMEOUT);
        // With no delay the session is built at once on the calling thread; otherwise its creation
        // is queued for delay milliseconds later.
        if (delay <= 0) {
            createSessionWidthLog();
        } else {
            executeOnCaptureThread(() -> createSessionWidthLog(), delay);
        }
    }

    /**
     * Queues switchCameraInternal through executeOnCaptureThread; cameraId indexes the
     * enumerator's device names as they are when the queued task runs.
     */
    public void switchCamera(int cameraId, final CameraSwitchHandler switchEventsHandler) {
        HiCloudLog.d(TAG, "switchCamera");

        executeOnCaptureThread(() -> {
            switchCameraInternal(cameraId, switchEventsHandler);
        }, true, false);
    }

    /**
     * Stored for sessions that read it through onCameraExtraParameters, and also pushed to
     * whichever session is current when the queued task runs.
     */
    public void setExtraParameters(String parameters) {
        this.extraParameters = parameters;
        executeOnCaptureThread(() -> {
            CameraSession session = currentSession;
            if (session != null) {
                session.setParameters(parameters);
            }
        });
    }

    /**
     * Not applied to a running session; it reaches a session only through onCameraExtraRotation.
     */
    public void setExtraRotation(String rotation) {
        this.extraRotation = rotation;
    }

    /**
     * Likewise read by sessions only through onCameraFocus.
     */
    public void setAutoFocus(boolean auto) {
        this.autoFocus = auto;
    }

    public void setZoom(float value) {
        // The field is read once into a local so the null check and the call use the same session
        // even if currentSession changes in between.
        CameraSession session = currentSession;
        if (null != session) {
            session.setZoom(value);
        } else {
            HiCloudLog.d(TAG, "currentSession is null, zoomValue:" + value);
        }
    }

    public void setFlashLight(boolean enableFlashLight) {
        CameraSession session = currentSession;
        if (null != session) {
            session.setFlashLight(enableFlashLight);
        } else {
            HiCloudLog.d(TAG, "currentSession is null, enableFlashLight:" + enableFlashLight);
        }
    }

    @Override
    public boolean isScreenCast() {
        return false;
    }

    private void reportCameraSwitchError(String error, @Nullable CameraSwitchHandler switchEventsHandler) {
        HiCloudLog.e(TAG, error);
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError(error);
        }
    }

    /**
     * Checks in order a valid index, whether a capture size exists yet, whether another switch is
     * active and whether an open is pending; only when all pass does it stop the session and open
     * the new device at once.
     */
    private void switchCameraInternal(int cameraId, @Nullable CameraSwitchHandler switchEventsHandler) {
        HiCloudLog.d(TAG, "switchCamera internal");

        String[] deviceNames = cameraEnumerator.getDeviceNames();

        // With two devices, for example, cameraId 2 or -1 is rejected and reported to the given
        // handler without changing any state.
        if (cameraId < 0 || cameraId >= deviceNames.length) {
            reportCameraSwitchError(
                    "No camera to switch to."
                            + "(camera numbers:" + deviceNames.length + " switched cameraId:" + cameraId + ")",
                    switchEventsHandler);
            return;
        }

        // With a zero width or height there is nothing to reopen, so only the device name is
        // recorded for when a session is next created.
        if (width == 0 || height == 0) {
            HiCloudLog.d(TAG, "switchCamera internal without start");
            this.cameraName = deviceNames[cameraId];
            this.cameraId = -1;
            return;
        }

        if (switchState != SwitchState.IDLE) {
            reportCameraSwitchError("Camera switch already in progress.", switchEventsHandler);
            return;
        }

        this.switchEventsHandler = switchEventsHandler;

        // While an open is pending the request is parked as PENDING with its index, and onDone
        // replays it once that session is adopted.
        if (sessionOpening) {
            this.cameraId = cameraId;
            switchState = SwitchState.PENDING;
            return;
        }
        switchState = SwitchState.IN_PROGRESS;

        HiCloudLog.d(TAG, "switchCamera: Stopping session");
        stopInternal();

        this.cameraName = deviceNames[cameraId];
        this.cameraId = -1;

        sessionOpening = true;
        // A switch gets one attempt, so its first failure goes straight to onFailure's error path
        // and the switch handler.
        openAttemptsRemaining = 1;
        createSessionInternal(0);
        HiCloudLog.d(TAG, "switchCamera done");
    }


    enum SwitchState {
        IDLE,
        PENDING,
        IN_PROGRESS,
    }
}
