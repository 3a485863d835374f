package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Hears what a {@link CameraTextureView} does with its camera: whether it opened, each preview
 * frame with its size, and each update of the view's surface texture.
 */
public interface CameraCallback {
    void onCameraOpenSucceed();

    void onCameraOpenFailed(Exception exc);

    void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

    void onGetYuvData(byte[] data, Camera.Size size);
}
