/*
 * Drives one liveness detection run. The constructor builds the camera-check, token, capture,
 * reporting, frame and presenter collaborators and passes itself to most of them as their
 * listener, and each callback is routed to the parts that need it. A run goes from authenticate
 * (environment check, then worker start) through onUpload starting the camera preview, then
 * onSessionStarted fetching tokens and starting frame processing, then per-frame fan-out and the
 * face data upload. The end of back-image collection and the camera-ready signal are joined in
 * checkReadyToFinish under a lock. finishDetection sets the volatile finished flag, clears pending
 * handler work, picks a give-up error code, may start an upload thread, and releases the
 * collaborators.
 */
package app.liveness.detect;

import aai.liveness.http.entity.ResultEntity;
import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import format.ExceptionFormatter;
import java.util.HashMap;
import a3d20260515.DeviceSdk;
import liveness.views.CameraPreviewView;
import liveness.views.CountTask;
import http.request.HttpResult;
import org.json.JSONObject;
import report.ReportConfig;
import report.ReportData;
import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;
import tracking.TimedReportTask;
import imaging.JsonUtils;

/**
 * Central controller for the liveness detection flow.
 * Orchestrates camera preview, frame processing, liveness detection,
 * back image collection and result reporting.
 */
public class LivenessController implements ProcessListener, TokenCallback, ImageSaverCallback, FrameCallback, FrameProcessedListener, VideoRecordingCallback, LivenessSessionCallback, LivenessListener, UploadListener, BackImageStageListener {
    /** Camera preview view */
    private final CameraPreviewView cameraView;
    /** Main thread handler */
    private final Handler mainHandler;
    /** Main thread handler for posted callbacks */
    Handler callbackHandler;
    /** The selected camera's picture rotation on the display, -1 when its info cannot be read */
    private final int cameraRotation;
    /** Face capture session */
    private final ImageSaver faceCapture;
    /**
     * Runs the environment check in authenticate; its running and succeeded states are read again
     * in finishDetection to choose the give-up code and to decide on the upload thread.
     */
    private final CameraLivenessCheck cameraCheck;
    /**
     * Handed to a TaskRunner posted on callbackHandler when onReport succeeds; finishCopying is
     * called only from checkReadyToFinish, and isRunning feeds the give-up code.
     */
    private final AssetExtractor assetExtractor;
    /** Liveness detection session */
    private final LivenessSession session;
    /** Token service session */
    private final TokenSession tokenSession;
    /** Best frame selection */
    private final BestFrameSelector bestFrameSelector;
    /**
     * Set as the session's frame source in the constructor, and fed camera frames by
     * CameraOpenCallback. It is started only from onSessionStarted while not finished, and
     * released in finishDetection.
     */
    private final FrameProcessor frameProcessor;
    /**
     * Gets each processed frame together with the preview view, after the event reporter and
     * before the presenter.
     */
    private final PreviewFrameForwarder previewFrameForwarder;
    /** Set once the detection has been finished */
    volatile boolean finished;
    /** 近脸校准器：相机打开后启动。 */
    private final NearFaceCalibrator nearFaceCalibrator;
    /**
     * Collects stage, error-code and timing events for the whole run; finishDetection reads its
     * result code and stage name for the upload thread.
     */
    private final SessionController eventReporter;
    /** Host callback */
    private LivenessCallback listener;
    /**
     * Started in onSessionStarted with the preview size, the preferred-camera flag and the
     * rotation; fed queued frame bytes in onFrameQueued; released in finishDetection.
     */
    private final CameraFrameSender frameSender;
    /**
     * Also registered as the session's result listener, so session results reach it directly as
     * well as through the calls below.
     */
    private final FaceDetectPresenter presenter;
    /** Collects back camera images before and after detection */
    private final BackImageCollector backImageCollector;
    /**
     * Accumulates counts and events; buildReport is called both when face data is submitted and
     * when finishDetection starts the upload thread.
     */
    private final ReportTracker reportTracker;
    /**
     * Set by onBegin; one of the two conditions checkReadyToFinish waits for.
     */
    private volatile boolean cameraReady = false;
    /**
     * Set only by onBackImageStageDone when the collector is at the before-detection stage.
     */
    private volatile boolean beforeImageCaptured = false;
    private final Object lock = new Object();
    /**
     * Written only inside the lock in checkReadyToFinish, after finishCopying, so a second caller
     * that gets the lock later sees true and skips.
     */
    private volatile boolean resultSubmitted = false;

    /**
     * The cost is wall time since startMillis, cast to int; for example, a startMillis of 5000 and
     * a current time of 5800 give 800.
     */
    private static ReportData elapsedResult(long startMillis) {
        String name = String.valueOf(DeviceSdk.decodeText("==AZlh2cp5Wam9VZzFWZsVmcfJ3b0NWZ0VGZxxAZlh2cp5Wcm9VZzFWZsVmcfJ3c0NWZ0VGZ"));
        HashMap params = new HashMap();
        params.put("cost_in_milli_seconds", (int) (System.currentTimeMillis() - startMillis));
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    private static ReportData dvInitResult(boolean success, String code, int costMillis) {
        String name = String.valueOf(LivenessEvent.dv_init_finished);
        HashMap params = new HashMap();
        // On success the reported code is the literal "SUCCESS", and the code argument is ignored;
        // on failure the code argument is reported.
        params.put("code", success ? "SUCCESS" : code);
        params.put("cost_in_milli_seconds", costMillis);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * Unlike most reports here, this one is marked sensitive; its label param holds the token
     * string itself.
     */
    private static ReportData aliTokenResult(AliFGTokenResult aliFGTokenResult) {
        String name = String.valueOf(DeviceSdk.decodeText("==AZlZXalNWZy9FdsV3clJ3XwZ2XpxWYxxAZlZXclNWZy9FdsV3clJ3XwZ2XpxWY"));
        HashMap params = new HashMap();
        params.put("code", aliFGTokenResult.getCode());
        params.put("cost_in_milli_seconds", aliFGTokenResult.getCostTime());
        params.put("label", aliFGTokenResult.getToken());
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = true;
        return reportData;
    }

    /**
     * The FaceStatus enum value itself is stored as code, not a string.
     */
    private static ReportData statusResult(FaceStatus faceStatus) {
        String name = String.valueOf(DeviceSdk.decodeText("==AZlxGbhN2XkVGbpFmZfxWZk9WbfN3cl5WZ2lGbxxAZlxGchN2XkVGcpFmZfxWZk9WcfN3cl5WZ2lGc"));
        HashMap params = new HashMap();
        params.put("code", faceStatus);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    public static ReportData aliTokenReport(AliFGTokenResult aliFGTokenResult) {
        return aliTokenResult(aliFGTokenResult);
    }

    public static ReportData dvTokenReport(DVTokenResult dVTokenResult) {
        return dvTokenResult(dVTokenResult);
    }

    private static ReportData costResult(boolean success, String code, int costMillis) {
        String name = String.valueOf(DeviceSdk.decodeText("=QWZoNXaulmZfRXaul2XwZ2XpxWYxQWZoNXculmZfRXcul2XwZ2XpxWY"));
        HashMap params = new HashMap();
        // Same rule as dvInitResult: the code argument is only reported when success is false.
        params.put("code", success ? "SUCCESS" : code);
        params.put("cost_in_milli_seconds", costMillis);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * Same shape as aliTokenResult, but named by the LivenessEvent.dv_result_received value; it is
     * also sensitive because label holds the token.
     */
    private static ReportData dvTokenResult(DVTokenResult dVTokenResult) {
        String name = String.valueOf(LivenessEvent.dv_result_received);
        HashMap params = new HashMap();
        params.put("code", dVTokenResult.getCode());
        params.put("cost_in_milli_seconds", dVTokenResult.getCostTime());
        params.put("label", dVTokenResult.getToken());
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = true;
        return reportData;
    }

    /**
     * The argument order differs from costResult: costMillis comes first here and success last.
     * dvInitReport follows the same order.
     */
    public static ReportData costReport(int costMillis, String code, boolean success) {
        return costResult(success, code, costMillis);
    }

    public static ReportData elapsedReport(long startMillis) {
        return elapsedResult(startMillis);
    }

    public static ReportData statusReport(FaceStatus faceStatus) {
        return statusResult(faceStatus);
    }

    /**
     * Builders that include backImageCollector stats read them when called, so the numbers reflect
     * collection progress at that moment.
     */
    private ReportData buildErrorResult() {
        String name = String.valueOf(DeviceSdk.decodeText("==AZlRnchR3cf1WYj91ai9FdpF2dxxAZlRnchR3cf1WYj91ci9FdpF2d"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    private ReportData buildAuthCostResult(int costMillis) {
        String name = String.valueOf(DeviceSdk.decodeText("=QWZoNXaulmZf1WYj91ai9FdpF2dxQWZoNXculmZf1WYj91ci9FdpF2d"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        params.put("cost_in_milli_seconds", costMillis);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    public static ReportData labelOnlyReport(String label) {
        return labelResult(label);
    }

    /**
     * The static accessors and wrappers from here on let other classes in the package, such as
     * CameraOpenCallback, reach private fields and builders without widening their visibility.
     */
    public static Handler mainHandlerOf(LivenessController livenessController) {
        return livenessController.mainHandler;
    }

    public static ReportData tokenCostReport(LivenessController livenessController, int costMillis) {
        return livenessController.buildTokenCostResult(costMillis);
    }

    public static void scheduleOpenOf(LivenessController livenessController, long startMillis) {
        livenessController.scheduleCameraOpen(startMillis);
    }

    public static void reportErrorLogOf(LivenessController livenessController, String message) {
        livenessController.reportErrorLog(message);
    }

    /**
     * Shares its event name string with buildFinishResult; the two differ in the code value and in
     * the message param formatted by ExceptionFormatter.
     */
    private ReportData buildExceptionResult(Exception exc) {
        String name = String.valueOf(DeviceSdk.decodeText("=QWZoNXaulmZftmYfB3bxQWZoNXculmZftmYfB3c"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        params.put("code", DeviceSdk.decodeText("kVGbpFmZkVGcpFmZ"));
        params.put("message", ExceptionFormatter.format(exc));
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    private static ReportData labelResult(String label) {
        String name = String.valueOf(DeviceSdk.decodeText("==AZl52ZpN3ch9lbvNXYlJ3XkVGbpFmZfxWYuJXZ05WaxxAZl52ZpN3ch9lcvNXYlJ3XkVGcpFmZfxWYuJXZ05Wc"));
        HashMap params = new HashMap();
        params.put("label", label);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * Same event name as buildExceptionResult, with code fixed to SUCCESS and no message param.
     */
    private ReportData buildFinishResult() {
        String name = String.valueOf(DeviceSdk.decodeText("=QWZoNXaulmZftmYfB3bxQWZoNXculmZftmYfB3c"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        params.put("code", "SUCCESS");
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * The count is stored as an Integer under label, while labelResult stores a String under the
     * same key.
     */
    private static ReportData labelCountResult(int count) {
        String name = String.valueOf(DeviceSdk.decodeText("kVGdyFGdz91cy92czV2YvJHcfV2Zh1WakVGdyFGdz91cy92czV2YvJHcfV2Zh1Wc"));
        HashMap params = new HashMap();
        params.put("label", count);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    public static SessionController eventReporterOf(LivenessController livenessController) {
        return livenessController.eventReporter;
    }

    public static ReportData finishReport(LivenessController livenessController) {
        return livenessController.buildFinishResult();
    }

    public static ReportData authCostReport(LivenessController livenessController, int costMillis) {
        return livenessController.buildAuthCostResult(costMillis);
    }

    public static NearFaceCalibrator faceCalibratorOf(LivenessController livenessController) {
        return livenessController.nearFaceCalibrator;
    }

    public static CameraPreviewView cameraViewOf(LivenessController livenessController) {
        return livenessController.cameraView;
    }

    public static ReportData exceptionReport(LivenessController livenessController, Exception exc) {
        return livenessController.buildExceptionResult(exc);
    }

    public static LivenessSession sessionOf(LivenessController livenessController) {
        return livenessController.session;
    }

    public static FrameProcessor frameProcessorOf(LivenessController livenessController) {
        return livenessController.frameProcessor;
    }

    public static ReportData errorReport(LivenessController livenessController) {
        return livenessController.buildErrorResult();
    }

    public static ReportData dvInitReport(int costMillis, String code, boolean success) {
        return dvInitResult(success, code, costMillis);
    }

    public static ReportData uploadReport(LivenessController livenessController) {
        return livenessController.buildUploadResult();
    }

    public static ReportData initReport(LivenessController livenessController) {
        return livenessController.buildInitResult();
    }

    public static ReportData resolutionTooLowReport(int minWidth, int minHeight, String message) {
        return resolutionTooLowResult(minWidth, minHeight, message);
    }

    /**
     * Minimum width and height are reported as separate params next to the message.
     */
    private static ReportData resolutionTooLowResult(int minWidth, int minHeight, String message) {
        String name = String.valueOf(DeviceSdk.decodeText("==wdvx2Xv9Gdf52bpRXds92clJ3XhJXZtF2Yxxwdvx2Xv9Gdf52cpRXds92clJ3XhJXZtF2Y"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("oRHZpd3XulWboRHZpd3XulWc"), minWidth);
        params.put(DeviceSdk.decodeText("==AdodWalh2XulWbxxAdodWclh2XulWc"), minHeight);
        params.put("message", message);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    public static ReportData labelCountReport(int count) {
        return labelCountResult(count);
    }

    public static ReportData labelReport(LivenessController livenessController, String label) {
        return livenessController.buildTrackedLabelResult(label);
    }

    public static void resolutionTooLowOf(LivenessController livenessController) {
        livenessController.reportResolutionTooLow();
    }

    private ReportData buildInitResult() {
        String name = String.valueOf(DeviceSdk.decodeText("==AZlRnchR3cftmYfB3bxxAZlRnchR3cftmYfB3c"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * Reached through resolutionTooLowOf. It tracks a SnapshotTask with the minimum resolution,
     * stores CAMERA_RESOLUTION_TOO_LOW and the message in CaptureResults, logs the event name as
     * an error, and reports a failed init to the presenter.
     */
    private void reportResolutionTooLow() {
        int minResolutionWidth = DeviceSdk.getMinResolutionWidth();
        int minResolutionHeight = DeviceSdk.getMinResolutionHeight();
        String message = DeviceSdk.decodeText("==gLu9Wa0VHbvNXZyBSYyVWbhNGItVXbp5WatBCZlJXa1FXZyBSZoRHI0J3bwBXdzBCdv5GIzV2bkBSZjlmdlRGIlhGVxxgLu9Wc0VHcvNXZyBSYyVWchNGItVXcp5WctBCZlJXc1FXZyBSZoRHI0J3cwBXdzBCdv5GIzV2ckBSZjlmdlRGIlhGV");
        TelemetryReporter.getInstance().track(new SnapshotTask(minResolutionWidth, minResolutionHeight, message, 0));
        LivenessErrorCode livenessErrorCode = LivenessErrorCode.CAMERA_RESOLUTION_TOO_LOW;
        CaptureResults.setErrorCode(livenessErrorCode);
        CaptureResults.setErrorMsg(message);
        reportErrorLog(DeviceSdk.decodeText("==wdvx2Xv9Gdf52bpRXds92clJ3XhJXZtF2Yxxwdvx2Xv9Gdf52cpRXds92clJ3XhJXZtF2Y"));
        presenter.reportDetectorInit(false, livenessErrorCode.toString(), message);
    }

    /**
     * The camera id passed here comes from LivenessSdk rather than the cameraRotation field;
     * the callback keeps startMillis to measure the open time.
     */
    private void scheduleCameraOpen(long startMillis) {
        cameraView.openCamera(LivenessSdk.getCameraId(), new CameraOpenCallback(this, startMillis));
    }

    private ReportData buildTokenCostResult(int costMillis) {
        String name = String.valueOf(DeviceSdk.decodeText("=QWZoNXaulmZfVmc1RHchN2XldWYtl2XtF2YftmYxQWZoNXculmZfVmc1RHchN2XldWYtl2XtF2YftmY"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        params.put("cost_in_milli_seconds", costMillis);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * avg_cost and label both come from bestFrameSelector, which onFrameReady feeds.
     */
    private ReportData buildUploadResult() {
        String name = String.valueOf(DeviceSdk.decodeText("==wbm5Waf52bpR3YlRXZk9VZnRWZxxwcm5Wcf52cpR3YlRXZk9VZnRWZ"));
        HashMap params = new HashMap();
        params.put("avg_cost", bestFrameSelector.getAverageFrameTime());
        params.put("label", bestFrameSelector.getBestScore());
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    /**
     * Builds every collaborator from the application context, so none of them holds the Activity
     * beyond this constructor, except ReportTracker and ImageSaver, which take the
     * Activity itself.
     */
    public LivenessController(Activity activity, CameraPreviewView cameraPreviewView, ReportConfig reportConfig, LivenessCallback livenessCallback) {
        this.cameraView = cameraPreviewView;
        // mainHandler and callbackHandler both wrap the main looper; finishDetection clears both
        // queues.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.callbackHandler = new Handler(Looper.getMainLooper());
        this.listener = livenessCallback;
        Context applicationContext = activity.getApplicationContext();
        // The camera rotation is resolved once here, before any collaborator is built, because the
        // calibrator, camera check and frame processor all take it as a constructor argument.
        this.cameraRotation = JsonUtils.getCameraRotation(LivenessSdk.getCameraId(), activity);
        this.nearFaceCalibrator = new NearFaceCalibrator(this.cameraRotation, applicationContext);
        this.cameraCheck = new CameraLivenessCheck(applicationContext, reportConfig, this.cameraRotation, this);
        this.assetExtractor = new AssetExtractor(applicationContext, reportConfig, this);
        this.backImageCollector = new BackImageCollector(applicationContext, livenessCallback, this);
        this.tokenSession = new TokenSession(applicationContext, this);
        this.reportTracker = new ReportTracker(activity, reportConfig);
        this.faceCapture = new ImageSaver(activity, cameraPreviewView, reportConfig, this);
        this.frameProcessor = new FrameProcessor(applicationContext, this.cameraRotation, this);
        this.eventReporter = new SessionController(applicationContext, reportConfig);
        this.previewFrameForwarder = new PreviewFrameForwarder(applicationContext, this);
        this.frameSender = new CameraFrameSender(applicationContext, this);
        this.presenter = new FaceDetectPresenter(applicationContext, this, livenessCallback);
        this.session = new LivenessSession(applicationContext, this);
        // The session pulls frames from frameProcessor and reports results to the presenter, so
        // both must exist before these setters run.
        this.session.setFrameSource(this.frameProcessor);
        this.session.setResultListener(this.presenter);
        this.bestFrameSelector = new BestFrameSelector(applicationContext);
    }

    private ReportData buildTrackedLabelResult(String label) {
        String name = String.valueOf(DeviceSdk.decodeText("kVGazlmbpZ2XtF2YftmYfV2cvx2YkVGczlmcpZ2XtF2YftmYfV2cvx2Y"));
        HashMap params = new HashMap();
        params.put(DeviceSdk.decodeText("==Ad4VGdu92YfV2Zh1WaxxAd4VGdu92YfV2Zh1Wc"), backImageCollector.getStats());
        params.put("label", label);
        ReportData reportData = new ReportData();
        reportData.name = name;
        reportData.params = params;
        reportData.sensitive = false;
        return reportData;
    }

    @Override
    public void onIdle() {
        reportTracker.onIdle();
    }

    /**
     * Same shape as onAliFgInit; the two differ only in the second ValueResultTask argument.
     */
    @Override
    public void onDvInit(boolean isConfigureCorrect, int code, String msg) {
        TelemetryReporter.getInstance().track(new ValueResultTask(code, 1, msg, isConfigureCorrect));
    }

    public void onNotice(String label) {
        TelemetryReporter.getInstance().track(new MultiTask(1, this, label));
    }

    /**
     * A true isReady here turns the pass into a FINAL-stage failure with NO_BEST_IMAGE, after
     * storing NO_UPLOAD_IMAGE and its message. Otherwise collection tracking starts and the
     * presenter is given the preview view.
     */
    @Override
    public void onLivenessPassed() {
        if (faceCapture.isReady()) {
            TelemetryReporter.getInstance().track(DeviceSdk.decodeText("==QZnFWbp9FdzVmYf9mbxxQZnFWcp9FdzVmYf9mc"));
            CaptureResults.setErrorCode(LivenessErrorCode.NO_UPLOAD_IMAGE);
            CaptureResults.setErrorMsg(DeviceSdk.decodeText("==QKldWYzNXZtByakNHKldWYtlGI0NXZiBCdldGI09mbxxQKldWYzNXZtByckNHKldWYtlGI0NXZiBCdldGI09mc"));
            // onStageFailed also resets faceCapture and reports the failure to the presenter, so
            // this path ends like any other stage failure.
            onStageFailed(LivenessStage.FINAL, FaceStatus.NO_BEST_IMAGE);
            return;
        }
        reportTracker.onCollectStarted();
        presenter.onFaceDataReady(cameraView);
    }

    @Override
    public void onWorkersStarted(int count) {
        TelemetryReporter.getInstance().track(new CountTask(count, 2));
    }

    @Override
    public void onSessionStopped() {
        reportTracker.onCameraReady();
    }

    @Override
    public void onSessionStarted() {
        // The token session is prepared and started on every camera start before finishDetection,
        // which releases it, and before frame processing begins.
        if (!finished) {
            tokenSession.fetchAliFGToken();
            tokenSession.fetchDVToken();
        }
        reportTracker.onCameraStarted();
        eventReporter.startDetection();
        if (!finished) {
            frameProcessor.start();
        }
        // A preferred id of -1 makes the flag false whatever camera opened; for example, preferred
        // 1 and opened 1 give true, and preferred 1 and opened 0 give false.
        Camera.Size previewSize = this.cameraView.getPreviewSize();
        int preferredCameraId = this.cameraView.preferredCameraId;
        // tells the sender whether the preferred camera is the one that was opened
        frameSender.startRecording(previewSize, preferredCameraId != -1 && this.cameraView.openedCameraId == preferredCameraId, cameraRotation);
    }

    @Override
    public void onUploadRequestStarted() {
        eventReporter.onUploadRequestStarted();
    }

    /**
     * Only the environment check is timed, and that elapsed ms goes to trackAuth with the
     * rotation. On failure, the entity's token and requestId are passed as the error code and
     * message of a failed init.
     */
    public void authenticate() {
        presenter.startDetection();
        long currentTimeMillis = System.currentTimeMillis();
        ResultEntity entity = cameraCheck.checkEnvironment();
        reportTracker.trackAuth(entity.success, cameraRotation, (int) (System.currentTimeMillis() - currentTimeMillis));
        if (entity.success) {
            cameraCheck.startWorker();
            return;
        }
        presenter.reportDetectorInit(false, entity.token, entity.requestId);
    }

    /**
     * The message is tracked and also stored as the event reporter's error code, so the latest
     * logged message replaces any earlier code there.
     */
    private void reportErrorLog(String message) {
        TelemetryReporter.getInstance().track(new TextResultTask(message, 2));
        eventReporter.setErrorCode(message);
    }

    @Override
    public void onFrameProcessed() {
        TelemetryReporter.getInstance().track(DeviceSdk.decodeText("=QWZ0JXZz5WafVWbhJnZfJXZ0F2dxQWZ0JXZz5WcfVWchJnZfJXZ0F2d"));
    }

    /**
     * Only a successful report posts the asset extraction and moves back-image collection to the
     * before-detection stage. Because the task is posted on callbackHandler, finishDetection can
     * still cancel it.
     */
    @Override
    public void onReport(boolean succeeded, String message, int durationMs) {
        eventReporter.reportResult(succeeded, message, durationMs);
        presenter.onInitResult(succeeded);
        if (succeeded) {
            this.callbackHandler.post(new TaskRunner(4, this.assetExtractor));
            backImageCollector.setStage(ImageStage.BEFORE_DETECTION_BK_IMAGE);
            eventReporter.setCurrentStage(FlowStep.collect_back_camera_image_before_detection);
        }
    }

    public void onBackImageFrame(int cameraId, byte[] data, Camera.Size size) {
        backImageCollector.onFrame(data, size, cameraId);
    }

    @Override
    public void onFrameQueued(byte[] data) {
        // Each queued frame is counted before its bytes go to the sender.
        reportTracker.incrementPageCount();
        frameSender.onFrameData(data);
    }

    /**
     * Each processed frame is fanned out in this order: the calibrator first, then tracking,
     * capture, event reporting, the preview frame forwarder, and finally the presenter that updates the
     * UI.
     */
    @Override
    public void onFrameProcessed(CaptureImage captureImage) {
        nearFaceCalibrator.onFrame(captureImage);
        reportTracker.onSessionEvent(captureImage);
        faceCapture.onDetectionResult(captureImage);
        eventReporter.onFrameProcessed(captureImage);
        previewFrameForwarder.onFrame(cameraView, captureImage);
        presenter.onFrameResult(captureImage);
    }

    @Override
    public void onFrameReady(CaptureImage captureImage) {
        nearFaceCalibrator.prepareFrame(captureImage);
        reportTracker.onFrameReport(captureImage);
        // Every ready frame is offered to bestFrameSelector, which supplies the best bytes and
        // score that finishDetection and buildUploadResult use.
        bestFrameSelector.addFrame(captureImage);
    }

    @Override
    public void onRecordingReport(JSONObject report) {
    }

    @Override
    public void onRecordingStarted(boolean started, JSONObject videoInfo) {
    }

    @Override
    public void onAliFgInit(boolean isConfigureCorrect, int code, String msg) {
        TelemetryReporter.getInstance().track(new ValueResultTask(code, 0, msg, isConfigureCorrect));
    }

    @Override
    public void onBackImageStageDone(int waitMillis) {
        // At any stage other than before-detection (for example AFTER_DETECTION_BK_IMAGE, set by
        // onFaceDataUploadStarted), the host listener is called and the join is left untouched.
        if (backImageCollector.getStage() != ImageStage.BEFORE_DETECTION_BK_IMAGE) {
            listener.onResultReady(DeviceSdk.decodeText("=QWZoNXaulmZfRXahd3Xn1WaftmYxQWZoNXculmZfRXchd3Xn1WcftmY"));
            return;
        }
        beforeImageCaptured = true;
        TelemetryReporter.getInstance().track(new DispatchTask(this, waitMillis, 1));
        checkReadyToFinish();
    }

    public void onCollectError(Exception error) {
        TelemetryReporter.getInstance().track(new MultiTask(2, this, error));
    }

    @Override
    public void onBegin() {
        // This is the camera half of the join with onBackImageStageDone; whichever of the two
        // arrives last triggers finishCopying.
        cameraReady = true;
        checkReadyToFinish();
    }

    @Override
    public void onBackImageCollectStarted() {
        TelemetryReporter.getInstance().track(new ControllerReportTask(this, 3));
        eventReporter.setCurrentStage(FlowStep.collect_back_camera_image_after_detection);
    }

    @Override
    public void onFaceDataUploadStarted() {
        // After this stage switch, later collected back images go to the host listener instead of
        // completing the join.
        backImageCollector.setStage(ImageStage.AFTER_DETECTION_BK_IMAGE);
        faceCapture.submitData(reportTracker.buildReport());
    }

    @Override
    public void onNoFrame() {
        reportTracker.incrementInteractCount();
    }

    @Override
    public void onFinished2() {
        eventReporter.onAuthStarted();
    }

    @Override
    public void onInvalidFrame() {
        TelemetryReporter.getInstance().track(DeviceSdk.decodeText("=QWZ2lWZjVmcfVWbhJnZfJXZ0F2dxQWZ2lWZjVmcfVWchJnZfJXZ0F2d"));
    }

    @Override
    public void onStateTransition(DetectionStep from, DetectionStep to) {
        presenter.onStateChanged(from, to);
    }

    @Override
    public void onStageFailed(LivenessStage livenessStage, FaceStatus faceStatus) {
        // Resetting faceCapture before the presenter is told means capture state is cleared by the
        // time failure UI runs.
        TelemetryReporter.getInstance().track(new ResultSupplier(4, faceStatus));
        faceCapture.reset();
        eventReporter.setErrorCode(faceStatus);
        presenter.reportFailure(livenessStage, faceStatus);
    }

    @Override
    public void onLivenessStageChanged(LivenessStage livenessStage) {
        presenter.onStageChanged(livenessStage);
    }

    @Override
    public void onAliFgResult(AliFGTokenResult result) {
        TelemetryReporter.getInstance().track(new ResultSupplier(6, result));
    }

    @Override
    public void onDvResult(DVTokenResult result) {
        TelemetryReporter.getInstance().track(new ResultSupplier(5, result));
    }

    @Override
    public void onPromptCodeChanged(ErrorCode previous, ErrorCode current) {
        // The tracker gets both the previous and current codes, while the event reporter gets only
        // the current one.
        reportTracker.trackCode(previous, current);
        eventReporter.onFaceCaptured(current);
    }

    /**
     * Every collected back image is also treated as a possible before-image signal; onBackImageStageDone
     * filters it by stage.
     */
    @Override
    public void onBackImageCollected(int costMillis) {
        TelemetryReporter.getInstance().track(new DispatchTask(this, costMillis, 0));
        onBackImageStageDone(costMillis);
    }

    @Override
    public void onUploadResult(Pair<HttpResult, Integer> pair, int costMillis) {
        String response = pair.first.response;
        // An empty or null response counts as a network error. The code becomes the enum name, a
        // fixed separator and the HTTP code, and the message adds the failure text, with a null
        // failure text treated as empty.
        if (TextUtils.isEmpty(response)) {
            LivenessErrorCode livenessErrorCode = LivenessErrorCode.UPLOAD_IMAGE_DATA_NETWORK_ERROR;
            CaptureResults.setErrorCode(livenessErrorCode.name() + DeviceSdk.decodeText("==wXxxwX") + pair.first.costDetails.httpCode);
            String message = pair.first.costDetails.failedMessage;
            if (message == null) {
                message = "";
            }
            CaptureResults.setErrorMsg(livenessErrorCode.name() + DeviceSdk.decodeText("==AKxxAK") + pair.first.costDetails.httpCode + DeviceSdk.decodeText("==QKxxQK") + message);
            reportErrorLog(DeviceSdk.decodeText("=8lcvJncl91ay92d0Vmbx8lcvJncl91cy92d0Vmc") + pair.first.costDetails.httpCode);
        } else {
            ResultEntity result = JsonUtils.parseResultEntity(response);
            // Parsed values overwrite CaptureResults only when it does not already hold a success,
            // so a stored success is kept.
            if (!CaptureResults.isSuccess()) {
                CaptureResults.setErrorCode(result.token);
                CaptureResults.setErrorMsg(result.requestId);
            }
            eventReporter.endFlow(result.success, result.requestId, costMillis);
        }
        // The presenter is stopped in both branches, whatever the upload outcome.
        presenter.stopDetection();
    }

    @Override
    public void onUploadStarted() {
        eventReporter.onUploadStarted();
    }

    @Override
    public void onStepImagesSaved(FrameRecord frameRecord) {
        // The calibrator gets only the step-completed flag, and the event reporter gets the whole
        // record.
        nearFaceCalibrator.onFrameRecord(frameRecord.stepCompleted);
        eventReporter.onFlowEnded(frameRecord);
    }

    @Override
    public void onFaceGuideChanged(String faceGuide, DetectionStep step) {
        reportTracker.trackStage(faceGuide, step);
        eventReporter.onNearEllipseChanged(step);
    }

    @Override
    public void onError(CaptureStats stats) {
        // The pending capture result is dropped before the event reporter starts the new stage
        // with these stats.
        faceCapture.clearPendingResult();
        eventReporter.onStageStarted(stats);
    }

    @Override
    public void onUpload(long code, long elapsedMillis, boolean success, String errorCode, String message, String detail) {
        // The start is reported to the event reporter in both cases. On failure, a failed init is
        // reported, the detail is logged, and the camera preview is never started.
        presenter.onDetectorInit(success);
        eventReporter.reportLivenessStart(code, elapsedMillis, detail);
        if (!success) {
            presenter.reportDetectorInit(false, errorCode, message);
            reportErrorLog(detail);
            return;
        }
        startCameraPreview();
    }

    /** Runs once, after both the camera and the first back image are ready. */
    private void checkReadyToFinish() {
        synchronized (lock) {
            // resultSubmitted is set inside the same lock, so onBegin and onBackImageStageDone on
            // different threads cannot both call finishCopying.
            if (cameraReady && beforeImageCaptured && !resultSubmitted) {
                assetExtractor.finishCopying();
                resultSubmitted = true;
            }
        }
    }

    private void startCameraPreview() {
        eventReporter.onCameraOpenStarted();
        long currentTimeMillis = System.currentTimeMillis();
        // The low-resolution callback is set before the TimedTask is posted, and the timestamp
        // taken above is handed to that task. Since the task goes on mainHandler, finishDetection
        // drops it if it has not run yet.
        cameraView.setOnResolutionTooLowCallback(new TaskRunner(3, this));
        mainHandler.post(new TimedTask(this, currentTimeMillis, 0));
    }

    @Override
    public void onWorkerQueueFull() {
        reportTracker.onWorkerQueueFull();
    }

    @Override
    public void onQueueFull() {
        reportTracker.onQueueFull();
    }

    @Override
    public void onComplete() {
        reportTracker.onBackground();
        eventReporter.onNativeInit();
    }

    @Override
    public void onDvStart() {
        TelemetryReporter.getInstance().track(LivenessEvent.dv_init_started.name());
    }

    public void onPreviewStarted() {
        TelemetryReporter.getInstance().track(new ControllerReportTask(this, 2));
    }

    @Override
    public void onAliFgStart() {
        TelemetryReporter.getInstance().track(DeviceSdk.decodeText("==AZlRnchR3cfRXaul2XwZ2XpxWYxxAZlRnchR3cfRXcul2XwZ2XpxWY"));
    }

    @Override
    public void onPostDataBuilt() {
        eventReporter.onBuildPostData();
    }

    public void onAppResume() {
        TelemetryReporter.getInstance().track(new ControllerReportTask(this, 0));
    }

    public void finishDetection() {
        // A repeat call returns here. The check and the set of finished are separate steps, and
        // finished is set before the handler queues are cleared.
        if (finished) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        TelemetryReporter.getInstance().track(DeviceSdk.decodeText("kVGdyFGdz9VZzFWZsVmcfJ3b0NWZ0VGZkVGdyFGdz9VZzFWZsVmcfJ3c0NWZ0VGZ"));
        finished = true;
        // Drops every pending main-thread task, including a delayed startLiveness posted by
        // CameraOpenCallback and the asset extraction posted by onReport.
        mainHandler.removeCallbacksAndMessages(null);
        callbackHandler.removeCallbacksAndMessages(null);
        // Only the first matching case sets a give-up code: an upload or back-image collection
        // first, then the environment check or asset extraction, then a running session. If none
        // is running, no code is set here.
        if (faceCapture.isUploading() || faceCapture.isCollectingBackImage()) {
            reportErrorLog(DeviceSdk.decodeText("==Ac19VZ2l2ZxxAc19VZ2l2Z"));
            CaptureResults.setErrorCode(LivenessErrorCode.UPLOAD_IMAGE_DATA_GIVE_UP);
        } else if (cameraCheck.isRunning() || assetExtractor.isRunning()) {
            reportErrorLog(DeviceSdk.decodeText("==Ac19VZ2l2ZxxAc19VZ2l2Z"));
            CaptureResults.setErrorCode(LivenessErrorCode.AUTH_GIVE_UP);
        } else if (session.isRunning()) {
            reportErrorLog(DeviceSdk.decodeText("==Ac19VZ2l2ZxxAc19VZ2l2Z"));
            CaptureResults.setErrorCode(LivenessErrorCode.USER_GIVE_UP);
        }
        // The frame, token and session parts are released first; faceCapture is released only
        // after the upload thread may have been started from it.
        frameSender.release();
        tokenSession.release();
        session.release();
        frameProcessor.release();
        TelemetryReporter.getInstance().track(new ControllerReportTask(this, 1));
        // The upload thread starts only outside on-premise mode, after a successful environment
        // check, and while CaptureResults holds no success. It carries the event reporter's code
        // and stage, the tracker report, and the best frame and score.
        if (!DeviceSdk.isOnPremiseMode() && cameraCheck.isSucceeded() && !CaptureResults.isSuccess()) {
            faceCapture.startUploadThread(eventReporter.getResultCode(), eventReporter.getStageName(), reportTracker.buildReport(), bestFrameSelector.getBestFrameBytes(), bestFrameSelector.getBestScore());
        }
        faceCapture.release();
        reportTracker.release();
        eventReporter.release();
        presenter.release();
        // sessionFinish runs before the last timed report, which carries the start time taken on
        // entry.
        TelemetryReporter.getInstance().sessionFinish();
        TelemetryReporter.getInstance().track(new TimedReportTask(currentTimeMillis, 1));
    }

    public static FaceDetectPresenter presenterOf(LivenessController livenessController) {
        return livenessController.presenter;
    }
}
