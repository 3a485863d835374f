package device;

import android.app.Activity;
import android.hardware.Camera;

/**
 * The back camera, which the auxiliary capture opens, and the rotation a camera's picture needs
 * on the current display.
 */
public abstract class CameraInfo {

    /** Id of the back camera after {@link #refresh()}, -1 when the device has none. */
    public static int cameraId = -1;

    /** Looks the back camera up again. */
    public static void refresh() {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }
        cameraId = id;
    }

    /**
     * Degrees the camera's picture turns clockwise to stand upright on the activity's display; a
     * front camera's picture is mirrored, so its angle is counted the other way.
     */
    public static int getDisplayRotation(int id, Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
