package capture;

import android.hardware.camera2.CameraCaptureSession;

/** Holds the capture callback it passes capture events to. */
public final class CaptureCallbackWrapper {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
