package util;

import android.hardware.Camera;

/** The camera the SDK opens. */
public final class CameraHelper {
    /** The detected camera id, resolved once (LivenessSdk.getCameraId). */
    public static Integer cameraId;

    private CameraHelper() {
    }

    /** The first front camera, else camera 0. */
    @SuppressWarnings("deprecation")
    public static int getDefaultCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }
}
