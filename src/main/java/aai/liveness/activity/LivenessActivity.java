/*
 * Runs the liveness screen. onCreate binds the views, opens a telemetry session with a fresh
 * random session id, builds a LivenessController over the camera preview and a view callback, then
 * starts authentication once camera permission is held. Controller callbacks set the tip, stage
 * and timer texts. A failed init, a failed detection, a finished upload or a refused permission
 * each end in finishWithResult, which stops detection, closes the camera and finishes with
 * RESULT_OK.
 */
package aai.liveness.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import aai.telemetry.SessionConfig;

import app.dispatch.HostActivity;
import app.liveness.detect.LivenessController;
import app.liveness.detect.TelemetryReporter;

import com.galrinix.android.own.R;

import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;

import imaging.JsonUtils;

import java.util.Locale;
import java.util.UUID;

import liveness.views.CameraPreviewView;
import liveness.views.LivenessFrameLayout;
import liveness.views.LivenessViewCallback;

/**
 * The liveness screen: the camera preview under the face frame, with the prompt, the stage and the
 * time left for it. Detection runs through {@link LivenessController}; when it ends (done, failed or
 * refused at init) the screen returns RESULT_OK to its caller, who reads the outcome from the SDK's
 * result.
 */
public class LivenessActivity extends HostActivity {

    public LivenessView livenessView;

    public TextView tipView;

    public TextView stageView;

    public TextView timerView;

    public LivenessController controller;

    /** The screen's frame layout: the preview under the face frame. */
    public static final class LivenessView extends LivenessFrameLayout {
        public LivenessView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_liveness);
        this.livenessView = findViewById(R.id.liveness_view);
        this.tipView = findViewById(R.id.liveness_tip);
        this.stageView = findViewById(R.id.liveness_stage);
        this.timerView = findViewById(R.id.liveness_timer);
        CameraPreviewView preview = this.livenessView.cameraPreview;
        preview.handler = new Handler(Looper.getMainLooper());
        // Each run is its own telemetry session; the controller's finishDetection ends it.
        SessionConfig session = new SessionConfig();
        session.appId = getPackageName();
        // userId and channelNo are both given the client id.
        session.userId = JsonUtils.getClientId();
        session.channelNo = JsonUtils.getClientId();
        session.brand = Build.BRAND;
        session.model = Build.MODEL;
        // A new UUID is made on every onCreate, so a recreated screen reports under a new session
        // id.
        session.sessionId = UUID.randomUUID().toString();
        this.controller = new LivenessController(this, preview, TelemetryReporter.getInstance().sessionStart(session), new LivenessViewCallback(this.livenessView, this));
        // The preview receives its controller only after the controller is built, so each then
        // holds the other.
        preview.controller = this.controller;
        // Runtime permission exists from API 23; earlier the manifest grants it.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            this.controller.authenticate();
        } else {
            // Request code 1 is not checked in onRequestPermissionsResult, which reads only the
            // first grant result.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as from a cancelled request, counts as refused and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.controller.authenticate();
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        // When the screen ended through finishWithResult, both of these calls run a second time
        // here.
        this.controller.finishDetection();
        this.livenessView.cameraPreview.closeCamera(null);
        super.onDestroy();
    }

    public void onDetectorInitStart() {
        this.tipView.setText(R.string.liveness_initializing);
    }

    public void onDetectorInitComplete(boolean success, String code, String message) {
        // A successful init changes nothing on screen; only a failure shows its message and
        // closes.
        if (!success) {
            this.tipView.setText(message);
            finishWithResult();
        }
    }

    public void showStage(LivenessStage stage) {
        this.stageView.setText(textOf("liveness_stage_", stage));
    }

    public void handleFrameState(LivenessStage stage, ErrorCode errorCode) {
        this.tipView.setText(textOf("liveness_prompt_", errorCode));
    }

    public void onActionRemainingTimeChanged(long remainingMillis) {
        // Rounds up to whole seconds: 1001 ms shows 2, 1000 ms shows 1, and 0 ms shows 0.
        this.timerView.setText(getString(R.string.liveness_seconds_left, (remainingMillis + 999) / 1000));
    }

    public void onDetectionFailed(FaceStatus faceStatus, LivenessStage stage) {
        this.tipView.setText(textOf("liveness_failed_", faceStatus));
        finishWithResult();
    }

    public void onUploadFaceDataStart() {
        this.tipView.setText(R.string.liveness_uploading);
    }

    public void onUploadFaceDataComplete() {
        finishWithResult();
    }

    /** The string named prefix + the value's name in lower case, e.g. liveness_stage_blink. */
    private String textOf(String prefix, Enum<?> value) {
        // For stage BLINK this looks up liveness_stage_blink; Locale.ROOT keeps the lower-casing
        // the same in every device locale, and an id of 0 means no such string, so the raw enum
        // name is shown.
        int id = getResources().getIdentifier(prefix + value.name().toLowerCase(Locale.ROOT), "string", getPackageName());
        return id != 0 ? getString(id) : value.name();
    }

    private void finishWithResult() {
        // Several callbacks can end a run, such as a failed init and then onDestroy's path; only
        // the first call stops the controller and sets the result.
        if (isFinishing()) {
            return;
        }
        this.controller.finishDetection();
        this.livenessView.cameraPreview.closeCamera(null);
        // The same RESULT_OK is set for success, failure and refused permission alike.
        setResult(RESULT_OK);
        finish();
    }
}
