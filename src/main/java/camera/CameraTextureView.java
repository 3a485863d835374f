package camera;

import action.Action;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import device.CameraInfo;

import sound.SoundPlayer;

/**
 * Texture view that opens a camera, shows its preview at the size the subclass chooses and hands
 * every preview frame to its {@link CameraCallback}.
 */
public abstract class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    public Camera camera;

    public CameraCallback callback;

    public Camera.Size previewSize;

    /** Id of the front camera, -1 when the device has none. */
    public int preferredCameraId = -1;

    public int openedCameraId = -1;

    public float scaleRatioX = 1.0f;

    public float scaleRatioY = 1.0f;

    public SoundPlayer soundPlayer;

    public boolean soundEnabled = true;

    public CameraTextureView(Context context) {
        this(context, 0);
    }

    public CameraTextureView(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /** Picks the preview size from the sizes the camera offers. */
    public abstract Camera.Size choosePreviewSize(Camera.Parameters parameters);

    /** Called by subclasses once they have chosen a size. */
    public void onPreviewSizeSelected(Camera.Size size) {
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getOrientedWidth(Camera.Size size) {
        return size.width;
    }

    public int getOrientedHeight(Camera.Size size) {
        return size.height;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public Camera.Size getPreviewSize() {
        return this.previewSize;
    }

    public void setSoundPlayEnable(boolean enabled) {
        this.soundEnabled = enabled;
    }

    /**
     * Opens the camera on the calling thread, sets the chosen preview size and starts the preview;
     * the callback then hears whether that worked, and gets the frames.
     */
    public void openCamera(int cameraId, CameraCallback cameraCallback) {
        this.callback = cameraCallback;
        this.openedCameraId = cameraId;
        this.preferredCameraId = findFrontCamera();
        try {
            this.camera = Camera.open(cameraId);
            Camera.Parameters parameters = this.camera.getParameters();
            this.previewSize = choosePreviewSize(parameters);
            parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            this.camera.setParameters(parameters);
            if (getContext() instanceof Activity) {
                this.camera.setDisplayOrientation(CameraInfo.getDisplayRotation(cameraId, (Activity) getContext()));
            }
            this.camera.setPreviewCallback(this);
            // Without a surface yet, the texture is attached when it becomes available.
            if (isAvailable()) {
                this.camera.setPreviewTexture(getSurfaceTexture());
            }
            startPreview();
            applyTransform();
        } catch (Exception e) {
            releaseCamera();
            if (cameraCallback != null) {
                cameraCallback.onCameraOpenFailed(e);
            }
            return;
        }
        if (cameraCallback != null) {
            cameraCallback.onCameraOpenSucceed();
        }
    }

    /** Closes the camera and opens the given one with the same callback. */
    public void restartCamera(int cameraId) {
        CameraCallback cameraCallback = this.callback;
        releaseCamera();
        openCamera(cameraId, cameraCallback);
    }

    public void startPreview() {
        if (this.camera != null) {
            this.camera.startPreview();
        }
    }

    /** Releases the camera, then runs next (if any). */
    public void closeCamera(Action next) {
        releaseCamera();
        if (next != null) {
            next.perform();
        }
    }

    /** Stops the preview before the captured face data is uploaded, so no further frames arrive. */
    public void prepareUpload() {
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
        }
    }

    /** The camera is not needed while the data uploads: releases it and runs next. */
    public void startUpload(Action next) {
        closeCamera(next);
    }

    /** Scales the preview so it fills the view at the preview's aspect, cropping the overflow. */
    public void applyTransform() {
        Camera.Size size = this.previewSize;
        int width = getWidth();
        int height = getHeight();
        if (size == null || width == 0 || height == 0) {
            return;
        }
        float previewWidth = getOrientedWidth(size);
        float previewHeight = getOrientedHeight(size);
        float scale = Math.max(width / previewWidth, height / previewHeight);
        this.scaleRatioX = previewWidth * scale / width;
        this.scaleRatioY = previewHeight * scale / height;
        Matrix matrix = new Matrix();
        matrix.setScale(this.scaleRatioX, this.scaleRatioY, width / 2.0f, height / 2.0f);
        setTransform(matrix);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraCallback cameraCallback = this.callback;
        if (cameraCallback != null && data != null) {
            cameraCallback.onGetYuvData(data, this.previewSize);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
                this.camera.setPreviewTexture(surfaceTexture);
                startPreview();
            } catch (Exception e) {
                if (this.callback != null) {
                    this.callback.onCameraOpenFailed(e);
                }
            }
        }
        applyTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (this.callback != null) {
            this.callback.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    private void releaseCamera() {
        Camera c = this.camera;
        this.camera = null;
        if (c != null) {
            c.setPreviewCallback(null);
            c.stopPreview();
            c.release();
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }
}
