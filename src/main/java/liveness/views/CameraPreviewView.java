/*
 * Camera preview view that picks a preview size and reports camera events to telemetry.
 * choosePreviewSize builds a candidate list from the preview sizes, optionally intersected with
 * the video sizes. It then picks a size by aspect ratio and minimum resolution, records the
 * choice, and posts it through the handler. If a configured minimum resolution cannot be met, it
 * sets resolutionTooLow, and startPreview then refuses to start. The handler must be set before a
 * size is chosen, because every selection path posts to it.
 */
package liveness.views;

import events.CodeEvent;

import tasks.DeferredTask;

import a3d20260515.DeviceSdk;

import app.dispatch.TaskRunnable;

import camera.CameraCallback;
import camera.CameraTextureView;

import compare.SizeComparator;

import app.liveness.detect.ConfigHolder;
import app.liveness.detect.LivenessController;
import app.liveness.detect.TelemetryReporter;

import report.ReportCollector;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Camera view used by LivenessFrameLayout as the visible preview; its controller is read by
 * LivenessViewCallback to forward camera lifecycle events.
 */
public final class CameraPreviewView extends CameraTextureView {

    public Handler handler;

    public List<Camera.Size> supportedPreviewSizes;

    public List<Camera.Size> supportedVideoSizes;

    /**
     * Candidate list that choosePreviewSize sorts and searches; it may be the same list object as
     * supportedPreviewSizes rather than a copy.
     */
    public List<Camera.Size> mergedSizes;
    public ReportCollector reportCollector;
    public boolean resolutionTooLow;
    /**
     * Posted on the handler, not run inline, when no candidate meets the configured minimum
     * resolution.
     */
    public Runnable resolutionTooLowCallback;
    public LivenessController controller;

    public CameraPreviewView(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }

    /**
     * Turns each size into one JSON string of width, a decoded separator, then height; a null list
     * gives an empty array rather than failing.
     */
    public static JSONArray sizesToJson(List<Camera.Size> sizes) {
        JSONArray json = new JSONArray();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                json.put(size.width + DeviceSdk.decodeString("==gKxxgK") + size.height);
            }
        }
        return json;
    }

    public final LivenessController getDetector() {
        return this.controller;
    }

    public final List<Camera.Size> getMergedVideoSizeSizeList() {
        return this.mergedSizes;
    }

    public final List<Camera.Size> getSupportedPreviewSizeList() {
        return this.supportedPreviewSizes;
    }

    public final List<Camera.Size> getSupportedVideoSizeSizeList() {
        return this.supportedVideoSizes;
    }

    @Override
    public final void restartCamera(int cameraId) {
        try {
            TelemetryReporter.getInstance().track(new CameraTrackEvent(cameraId, 0));
            super.restartCamera(cameraId);
        } catch (Exception e) {
            TelemetryReporter.getInstance().warning(e);
        }
    }

    @Override
    public final void startPreview() {
        // Once choosePreviewSize has flagged the camera's resolution as too low, its preview is
        // never started; only a telemetry event is recorded.
        if (this.resolutionTooLow) {
            TelemetryReporter.getInstance().track(new CodeEvent(7));
        } else {
            super.startPreview();
        }
    }

    @Override
    public final void applyTransform() {
        // The rectangle uses height as width and width as height, so a 640x480 preview maps to a
        // 480x640 area.
        Camera.Size size = this.previewSize;
        if (size != null) {
            float width = size.height;
            float height = size.width;
            RectF source = new RectF(0.0f, 0.0f, width, height);
            RectF destination = new RectF(0.0f, 0.0f, width, height);
            Matrix matrix = new Matrix();
            // Source and destination are equal, so the matrix is the identity; the view shows the
            // preview unscaled and any earlier transform is replaced, matching the 1.0 scale
            // ratios below.
            matrix.setRectToRect(source, destination, Matrix.ScaleToFit.FILL);
            setTransform(matrix);
            this.scaleRatioX = 1.0f;
            this.scaleRatioY = 1.0f;
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        super.onPreviewFrame(data, camera);
        // Runs after the superclass has handled the frame, once for every preview frame delivered.
        DeviceSdk.notifyFrame();
    }

    public final void setOnResolutionTooLowCallback(Runnable callback) {
        this.resolutionTooLowCallback = callback;
    }

    @Override
    public final Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        // Each camera is judged afresh, so an earlier camera's low resolution does not block
        // this one.
        this.resolutionTooLow = false;
        this.supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // With videoSizeMode above zero, only sizes the camera supports for both preview and video
        // are kept, falling back to all preview sizes when there are no video sizes or the
        // intersection is empty.
        if (ConfigHolder.getConfig().videoSizeMode > 0) {
            List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
            this.supportedVideoSizes = supportedVideoSizes;
            if (supportedVideoSizes == null || supportedVideoSizes.isEmpty()) {
                this.mergedSizes = this.supportedPreviewSizes;
            } else {
                ArrayList<Camera.Size> merged = new ArrayList<>();
                this.mergedSizes = merged;
                for (Camera.Size size : this.supportedPreviewSizes) {
                    if (this.supportedVideoSizes.contains(size)) {
                        merged.add(size);
                    }
                }
                if (this.mergedSizes.isEmpty()) {
                    this.mergedSizes = this.supportedPreviewSizes;
                }
            }
        } else {
            this.mergedSizes = this.supportedPreviewSizes;
        }
        String eventName = null;
        Camera.Size selected = null;
        // When mergedSizes is the same list as supportedPreviewSizes, this sort also reorders that
        // list; both selection branches below depend on this order for their first-match and
        // fallback picks.
        Collections.sort(this.mergedSizes, new SizeComparator(2));
        if (DeviceSdk.isMinResolutionConfigured()) {
            List<Camera.Size> sizes = this.mergedSizes;
            int minResolutionWidth = DeviceSdk.getMinResolutionWidth();
            int minResolutionHeight = DeviceSdk.getMinResolutionHeight();
            TelemetryReporter.getInstance().track(new ResolutionTrackEvent(minResolutionWidth, minResolutionHeight, sizes, 0));
            ArrayList<Camera.Size> largeEnough = new ArrayList<>();
            for (Camera.Size size : sizes) {
                // A size's height is compared with the minimum width and its width with the
                // minimum height, so a 640x480 size passes a 480x640 minimum.
                if (size.height >= minResolutionWidth && size.width >= minResolutionHeight) {
                    largeEnough.add(size);
                }
            }
            // No candidate is large enough: the first sorted size is still returned and posted, so
            // the camera has a size, but startPreview will refuse to run it.
            if (largeEnough.isEmpty()) {
                TelemetryReporter.getInstance().track(new ResolutionTrackEvent(minResolutionWidth, minResolutionHeight, sizes, 1));
                String tooLowEventName = DeviceSdk.decodeString("==wdvx2Xv9Gdf52bpRXds92clJ3XulWbxxwdvx2Xv9Gdf52cpRXds92clJ3XulWc");
                TelemetryReporter.getInstance().track(new DeferredTask(this, sizes.get(0), tooLowEventName));
                this.resolutionTooLow = true;
                Runnable callback = this.resolutionTooLowCallback;
                if (callback != null) {
                    this.handler.post(callback);
                }
                Camera.Size first = sizes.get(0);
                onPreviewSizeSelected(first);
                return first;
            }
            // The large-enough sizes are re-sorted with a different comparator mode before the
            // ratio searches, so first match here means first in that order.
            Collections.sort(largeEnough, new SizeComparator(1));
            for (Camera.Size size : largeEnough) {
                int width = size.width;
                int height = size.height;
                // First choice is a landscape size near 4:3: 640x480 gives 1.333, within 0.1 of
                // 1.3, and passes; 1280x720 gives 1.778 and fails.
                if (width >= height && Math.abs(((float) width / height) - 1.3f) <= 0.1f) {
                    eventName = DeviceSdk.decodeString("z4SMf9Wa0Fmcf52bpRXds92clJ3XulWbz4SMf9Wc0Fmcf52cpRXds92clJ3XulWc");
                    selected = size;
                    break;
                }
            }
            if (selected == null) {
                for (Camera.Size size : largeEnough) {
                    int width = size.width;
                    int height = size.height;
                    // Second choice is a near-square landscape size, with a ratio under 1.2 (the
                    // test is strict); 720x720 passes, and 640x480 at 1.333 does not.
                    if (width >= height && Math.abs(((float) width / height) - 1.0f) < 0.2f) {
                        eventName = DeviceSdk.decodeString("w4SMf9Wa0Fmcf52bpRXds92clJ3XulWbw4SMf9Wc0Fmcf52cpRXds92clJ3XulWc");
                        selected = size;
                        break;
                    }
                }
            }
            // With no ratio match, the first large-enough size in sorted order is used, with its
            // own decoded event name.
            if (selected == null) {
                selected = largeEnough.get(0);
                eventName = DeviceSdk.decodeString("=ADdsVXYmVGZf52bpRXds92clJ3XulWbxADdsVXYmVGZf52cpRXds92clJ3XulWc");
            }
            TelemetryReporter.getInstance().track(new DeferredTask(this, selected, eventName));
            onPreviewSizeSelected(selected);
            return selected;
        }
        List<Camera.Size> sizes = this.mergedSizes;
        for (Camera.Size size : sizes) {
            int width = size.width;
            int height = size.height;
            // Without a configured minimum, the same two ratio searches run over all candidates,
            // but the size's height must reach the config's minPreviewHeight; the config is read
            // again for each size.
            if (width >= height && height >= ConfigHolder.getConfig().minPreviewHeight && Math.abs(((float) size.width / size.height) - 1.3f) <= 0.1f) {
                eventName = DeviceSdk.decodeString("z4SMf9Wa0Fmcz4SMf9Wc0Fmc");
                selected = size;
                break;
            }
        }
        if (selected == null) {
            for (Camera.Size size : sizes) {
                int width = size.width;
                int height = size.height;
                if (width >= height && height >= ConfigHolder.getConfig().minPreviewHeight && Math.abs(((float) size.width / size.height) - 1.0f) < 0.2f) {
                    eventName = DeviceSdk.decodeString("w4SMf9Wa0Fmcw4SMf9Wc0Fmc");
                    selected = size;
                    break;
                }
            }
        }
        // sizes.get(0) throws if the device reported no preview sizes.
        if (selected == null) {
            selected = sizes.get(0);
            eventName = DeviceSdk.decodeString("=ADdsVXYmVGZxADdsVXYmVGZ");
        }
        TelemetryReporter.getInstance().track(new DeferredTask(this, selected, eventName));
        onPreviewSizeSelected(selected);
        return selected;
    }

    @Override
    public final int getOrientedWidth(Camera.Size size) {
        // In landscape the camera's width is the on-screen width; in portrait the two swap, so
        // 640x480 becomes 480 wide.
        return isLandscape() ? size.width : size.height;
    }

    @Override
    public final int getOrientedHeight(Camera.Size size) {
        return isLandscape() ? size.height : size.width;
    }

    @Override
    public final void openCamera(int cameraId, CameraCallback cameraCallback) {
        // Tagged 1 to tell an open apart from a restart, which is tagged 0; unlike restartCamera,
        // exceptions here propagate.
        TelemetryReporter.getInstance().track(new CameraTrackEvent(cameraId, 1));
        super.openCamera(cameraId, cameraCallback);
    }

    @Override
    public final void onPreviewSizeSelected(Camera.Size size) {
        // A null size posts nothing; otherwise the size is handed on through the handler rather
        // than handled on the calling thread.
        if (size != null) {
            this.handler.post(new TaskRunnable(26, this, size));
        }
    }
}
