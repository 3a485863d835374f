/*
 * Layout that stacks a camera preview under a face overlay and forwards colour, sound and
 * visibility settings to those two children. A second, hidden MaxAreaCameraView can be attached
 * later by LivenessViewCallback.onDetectionStarted. deliverResult detaches that camera and closes
 * it. playSoundEffect lazily builds a sound player on the preview and keeps its enabled flag in
 * step with the preview's setting each time it is called.
 */
package liveness.views;

import tasks.DeferredTask;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.liveness.detect.TelemetryReporter;

import flow.LivenessFlowCallback;

import handlers.SoundHandler;

import sound.SoundPlayer;

public abstract class LivenessFrameLayout extends FrameLayout {

    public final CameraPreviewView cameraPreview;

    public final FaceOverlayView overlayView;

    /**
     * Set only while a second camera session is open; deliverResult clears it, so it is null
     * before detection starts and after a result.
     */
    public MaxAreaCameraView cameraView;

    /**
     * Zero means no sound, and playSoundEffect then does nothing.
     */
    public int soundRawId;

    public LivenessFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(Color.WHITE);
        CameraPreviewView cameraPreviewView = new CameraPreviewView(context, 0);
        cameraPreviewView.resolutionTooLow = false;
        this.cameraPreview = cameraPreviewView;
        // The preview is added before the overlay, so the overlay draws on top of it.
        addView(cameraPreviewView);
        FaceOverlayView faceOverlayView = new FaceOverlayView(context);
        this.overlayView = faceOverlayView;
        addView(faceOverlayView);
    }

    public void setOnGetLivenessFlowCallback(LivenessFlowCallback callback) {
        // Intentionally ignored.
    }

    public final void deliverResult(String eventName) {
        try {
            // The field is cleared before closing, so a second call, such as from both a frame and
            // a failure, finds null and does not close the camera again.
            MaxAreaCameraView maxAreaCameraView = this.cameraView;
            if (maxAreaCameraView != null) {
                this.cameraView = null;
                maxAreaCameraView.closeCamera(new DeferredTask(this, maxAreaCameraView, eventName));
            }
        } catch (Exception e) {
            // Failures while closing are reported as warnings and not rethrown.
            TelemetryReporter.getInstance().warning(e);
        }
    }

    public final void playSoundEffect() {
        int rawId = this.soundRawId;
        if (rawId != 0) {
            CameraPreviewView preview = this.cameraPreview;
            // The player is built once, on first use, and stored on the preview, so later calls
            // reuse its MediaPlayer and main-looper handler.
            if (preview.soundPlayer == null) {
                Context context = preview.getContext();
                SoundPlayer soundPlayer = new SoundPlayer();
                soundPlayer.enabled = true;
                soundPlayer.context = context;
                soundPlayer.mediaPlayer = new MediaPlayer();
                Looper mainLooper = Looper.getMainLooper();
                soundPlayer.handler = new SoundHandler(soundPlayer, mainLooper);
                preview.soundPlayer = soundPlayer;
            }
            SoundPlayer player = preview.soundPlayer;
            // When sound is disabled, drop pending playback and reset the player.
            if (!(player.enabled = preview.soundEnabled)) {
                Handler handler = player.handler;
                if (handler != null) {
                    handler.removeMessages(1500);
                }
                MediaPlayer mediaPlayer = player.mediaPlayer;
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.reset();
                    } catch (Exception e) {
                    }
                }
            }
            // Playback is requested only when enabled; when disabled, the block above has already
            // cleared pending messages and reset the player.
            if (preview.soundEnabled) {
                preview.soundPlayer.play(1500L, rawId);
            }
        }
    }

    public void setDashedEllipseColor(int color) {
        FaceOverlayView overlay = this.overlayView;
        overlay.dashedEllipseColor = color;
        // The dashed paint is updated with the stored colour, so the new colour shows on the next
        // draw, which postInvalidate requests from any thread.
        overlay.dashedPaint.setColor(color);
        overlay.postInvalidate();
    }

    public void setMaskColor(int color) {
        FaceOverlayView overlay = this.overlayView;
        overlay.maskColor = color;
        overlay.postInvalidate();
    }

    public void setOvalColor(int color) {
        FaceOverlayView overlay = this.overlayView;
        overlay.ovalColor = color;
        // Both this and setOvalNormalColor overwrite ovalPaint, so whichever ran last decides the
        // oval colour until onDetectionStateChanged sets it again.
        overlay.ovalPaint.setColor(color);
        overlay.ovalBorderPaint.setColor(color);
        overlay.postInvalidate();
    }

    public void setOvalNormalColor(int color) {
        FaceOverlayView overlay = this.overlayView;
        overlay.ovalNormalColor = color;
        overlay.ovalPaint.setColor(color);
        overlay.postInvalidate();
    }

    public void setSoundPlayEnable(boolean enabled) {
        this.cameraPreview.setSoundPlayEnable(enabled);
    }

    public void setSoundRawId(int rawId) {
        this.soundRawId = rawId;
    }

    @Override
    public void setVisibility(int visibility) {
        this.cameraPreview.setVisibility(visibility);
        this.overlayView.setVisibility(visibility);
        // The children take the requested visibility, but the layout itself is always forced to
        // VISIBLE.
        super.setVisibility(View.VISIBLE);
    }
}
