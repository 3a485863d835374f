/*
 * Camera view that always asks for the largest preview size by pixel area; LivenessViewCallback
 * also keeps its camera id, display rotation and a frame counter on it.
 */
package liveness.views;

import android.content.Context;
import android.hardware.Camera;

import camera.CameraTextureView;

import java.util.List;

public final class MaxAreaCameraView extends CameraTextureView {

    public int cameraId;

    public int rotation;

    public int frameCount;

    public MaxAreaCameraView(Context context) {
        super(context);
    }

    @Override
    public final Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        int maxArea = 0;
        Camera.Size largest = null;
        for (Camera.Size size : supportedPreviewSizes) {
            int area = size.height * size.width;
            // The strict comparison keeps the first of two sizes with equal area; 1920x1080
            // (2,073,600) beats 1280x960 (1,228,800).
            if (area > maxArea) {
                largest = size;
                maxArea = area;
            }
        }
        // The fallback applies only when no area is above zero; an empty size list throws here.
        return largest != null ? largest : supportedPreviewSizes.get(0);
    }
}
