package liveness.views;

import tasks.DeferredTask;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.liveness.detect.TelemetryReporter;

import flow.LivenessFlowCallback;

import handlers.SoundHandler;

import sound.SoundPlayer;

/**
 * Base layout stacking the main camera preview under the face overlay; cameraView is non-null only
 * while the auxiliary capture camera is open.
 */
public abstract class LivenessFrameLayout extends FrameLayout {

    public final CameraPreviewView cameraPreview;

    public final FaceOverlayView overlayView;

    public MaxAreaCameraView cameraView;

    public int soundRawId;

    public LivenessFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // -1 is the ARGB int for opaque white.
        setBackgroundColor(-1);
        CameraPreviewView cameraPreviewView = new CameraPreviewView(context, 0);
        cameraPreviewView.resolutionTooLow = false;
        this.cameraPreview = cameraPreviewView;
        addView(cameraPreviewView);
        FaceOverlayView faceOverlayView = new FaceOverlayView(context);
        this.overlayView = faceOverlayView;
        addView(faceOverlayView);
    }

    public void setOnGetLivenessFlowCallback(LivenessFlowCallback callback) {
        // Intentionally ignored.
    }

    /**
     * The field is cleared before closing so a second delivery, such as a failure after success,
     * does nothing. The close runs only once per auxiliary camera.
     */
    public final void deliverResult(String str) {
        try {
            MaxAreaCameraView maxAreaCameraView = this.cameraView;
            if (maxAreaCameraView != null) {
                this.cameraView = null;
                maxAreaCameraView.closeCamera(new DeferredTask(this, maxAreaCameraView, str));
            }
        } catch (Exception e2) {
            TelemetryReporter.getInstance().warning(e2);
        }
    }

    /**
     * Does nothing when soundRawId is 0. The player is created lazily on the main looper and
     * reused.
     */
    public final void playSoundEffect() {
        int i = this.soundRawId;
        if (i != 0) {
            CameraPreviewView preview = this.cameraPreview;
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
                    } catch (Exception e2) {
                    }
                }
            }
            // Message id 1500 matches the delay value passed to play, so removing messages with id
            // 1500 cancels playback queued through it.
            if (preview.soundEnabled) {
                preview.soundPlayer.play(1500L, i);
            }
        }
    }

    public void setDashedEllipseColor(int i) {
        FaceOverlayView overlay = this.overlayView;
        overlay.dashedEllipseColor = i;
        overlay.dashedPaint.setColor(i);
        overlay.postInvalidate();
    }

    public void setMaskColor(int i) {
        FaceOverlayView overlay = this.overlayView;
        overlay.maskColor = i;
        overlay.postInvalidate();
    }

    public void setOvalColor(int i) {
        FaceOverlayView overlay = this.overlayView;
        overlay.ovalColor = i;
        overlay.ovalPaint.setColor(i);
        overlay.ovalBorderPaint.setColor(i);
        overlay.postInvalidate();
    }

    public void setOvalNormalColor(int i) {
        FaceOverlayView overlay = this.overlayView;
        overlay.ovalNormalColor = i;
        overlay.ovalPaint.setColor(i);
        overlay.postInvalidate();
    }

    public void setSoundPlayEnable(boolean z) {
        this.cameraPreview.setSoundPlayEnable(z);
    }

    public void setSoundRawId(int i) {
        this.soundRawId = i;
    }

    /**
     * The visibility argument only applies to the children; the layout itself is always forced to
     * VISIBLE.
     */
    @Override
    public void setVisibility(int i) {
        this.cameraPreview.setVisibility(i);
        this.overlayView.setVisibility(i);
        super.setVisibility(0);
    }
}
