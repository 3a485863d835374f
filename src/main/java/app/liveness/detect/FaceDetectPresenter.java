/*
 * Turns per-frame liveness results and detector events into view updates, doing its bookkeeping on
 * the caller's thread and posting each view call to the main thread through mainHandler. The
 * public on, report, start and stop methods build small task objects and post them; those tasks
 * call back into the private notify methods through the static wrappers. State shared across calls
 * includes the stage timer lastActionTime, the face-in-frame flag, the face guide, and the
 * prompt-debouncing fields lastCode, repeatCount, lastFrameTime and currentState. Every view call
 * is guarded by a null check, so tasks that run after release skip their view calls.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import events.FaceFlagTask;
import liveness.views.CameraPreviewView;
import detection.ErrorCode;
import detection.FaceStatus;
import detection.LivenessStage;
import report.ReportData;
import tasks.InitCompleteTask;

/**
 * 活体检测的 Presenter。
 *
 * <p>继承 {@link BaseProcessor}，实现 {@link FrameFilter} 判断当前阶段是否已超时。</p>
 *
 * <p>公开入口通过 {@link #postToMain(Runnable)} 在主线程把检测进度分发给 {@link #view}，
 * 面部引导框与提示的变化同时通知 {@link #dataUploader}。</p>
 */
public class FaceDetectPresenter extends BaseProcessor implements FrameFilter {
    // 同一提示两次切换之间的最短间隔（毫秒）
    private static final long PROMPT_SWITCH_INTERVAL_MS = 300L;

    /**
     * release sets this to null, and each notify method checks it before using it.
     */
    LivenessCallback view;
    private final LivenessListener dataUploader;
    private String faceGuide;
    /**
     * The last prompt code actually shown to the view. notifyFrameStateChanged writes it on the
     * main thread, and onFrameResult compares against it so an unchanged prompt is not posted
     * again.
     */
    private ErrorCode currentState;
    private boolean faceInFrame;
    /**
     * lastCode and repeatCount count consecutive frames carrying the same code for
     * shouldSwitchState. lastFrameTime is the moment the view last received a prompt change.
     */
    private ErrorCode lastCode;
    private long lastFrameTime;
    private int repeatCount = 0;
    /**
     * Start time of the current stage in milliseconds. It stays zero until the first frame or
     * stage change, and it is the base for both timeout checks and remaining time.
     */
    long lastActionTime;

    Handler mainHandler;

    /**
     * 开始上传人脸数据。
     *
     * <p>先通知 view 上传开始，再上报埋点并把数据交给 {@link CameraPreviewView} 上传，
     * 最后通知 {@link #dataUploader}。</p>
     *
     * @param cameraView 持有相机与人脸数据的预览视图，可为 null
     */
    private void uploadFaceData(CameraPreviewView cameraView) {
        if (view != null) {
            view.onUploadFaceDataStart();
        }
        if (cameraView != null) {
            cameraView.prepareUpload();
            // 上传埋点
            TelemetryReporter.getInstance().track(DeviceSdk.decode("kVGazlmbpZ2XlN3bsN2XyVWehxGcfFWakVWbkVGczlmcpZ2XlN3csN2XyVWehxGcfFWckVWc"));
            cameraView.startUpload(new StepTask(2));
        }
        // dataUploader is notified even when cameraView is null, but the upload itself only starts
        // when a camera view is present.
        dataUploader.onFaceDataUploadStarted();
    }

    /**
     * 把启动检测的任务投递到主线程。
     */
    public void startDetection() {
        postToMain(new OwnerTask(this, 1));
    }

    /**
     * 把停止检测的任务投递到主线程。
     */
    public void stopDetection() {
        postToMain(new OwnerTask(this, 0));
    }

    /**
     * Occlusion warnings need more repeats before they are shown: a mouth occlusion needs
     * repeatCount above 5, an eye occlusion above 3, and any other code above 0.
     */
    private int getWarnThreshold(ErrorCode code) {
        if (code == ErrorCode.WARN_MOUTH_OCCLUSION) {
            return 5;
        }
        return code == ErrorCode.WARN_EYE_OCCLUSION ? 3 : 0;
    }

    private void notifyFaceGuide() {
        if (view != null) {
            view.onFaceGuideChanged(faceGuide);
        }
    }

    private void notifyDetectionStart() {
        if (view != null) {
            view.onDetectionStarted();
        }
    }

    // 以下入口供投递到主线程的任务调用本类的私有方法
    public static void callUploadFaceData(FaceDetectPresenter presenter, CameraPreviewView cameraView) {
        presenter.uploadFaceData(cameraView);
    }

    public static ReportData createInitReport(String code, String message, boolean success) {
        return buildInitReport(success, code, message);
    }

    public static void callSetFaceInFrame(FaceDetectPresenter presenter, boolean inFrame) {
        presenter.setFaceInFrame(inFrame);
    }

    public static void callNotifyUploadComplete(FaceDetectPresenter presenter) {
        presenter.notifyUploadComplete();
    }

    public static void callNotifyFailure(FaceDetectPresenter presenter, FaceStatus status, LivenessStage stage) {
        presenter.notifyFailure(status, stage);
    }

    public static void callNotifyDetectorInitStarted(FaceDetectPresenter presenter) {
        presenter.notifyDetectorInitStarted();
    }

    public static void callNotifyFrameStateChanged(FaceDetectPresenter presenter, CaptureImage image, ErrorCode code) {
        presenter.notifyFrameStateChanged(image, code);
    }

    public static void callNotifyRemainingTime(FaceDetectPresenter presenter, long remaining) {
        presenter.notifyRemainingTime(remaining);
    }

    public static void callNotifyStageChanged(FaceDetectPresenter presenter, LivenessStage stage) {
        presenter.notifyStageChanged(stage);
    }

    public static void callNotifyDetectionStart(FaceDetectPresenter presenter) {
        presenter.notifyDetectionStart();
    }

    public static void callNotifyFaceGuide(FaceDetectPresenter presenter) {
        presenter.notifyFaceGuide();
    }

    public static void callNotifyInitComplete(FaceDetectPresenter presenter, boolean success, String code, String message) {
        presenter.notifyInitComplete(success, code, message);
    }

    public static void callTrackDetectionStart() {
        trackDetectionStart();
    }

    public static void callNotifyStateChanged(FaceDetectPresenter presenter, DetectionStep from, DetectionStep to) {
        presenter.notifyStateChanged(from, to);
    }

    private void notifyStageChanged(LivenessStage stage) {
        if (view != null) {
            view.onLivenessStageChanged(stage);
        }
    }

    /**
     * 返回该阶段的超时时长（毫秒），没有超时的阶段返回 -1。
     */
    public int getStageTimeout(LivenessStage stage) {
        // The switch works on ordinal positions 1 to 5, so reordering LivenessStage changes which
        // timeout applies. Ordinal 0 and any ordinal above 5 have no timeout.
        if (stage == null) {
            return -1;
        }
        switch (stage.ordinal()) {
            case 1:
                return ConfigHolder.getConfig().firstStageTimeout;
            case 2:
                return ConfigHolder.getConfig().secondStageTimeout;
            case 3:
            case 4:
            case 5:
                return ConfigHolder.getConfig().actionTimeout;
            default:
                return -1;
        }
    }

    @Override
    public boolean isStageTimedOut(LivenessStage stage) {
        int timeout = getStageTimeout(stage);
        if (timeout == -1) {
            return false;
        }
        // Example: with lastActionTime 10000 and a timeout of 8000, the stage is not timed out at
        // 17999 and is timed out at 18000.
        return System.currentTimeMillis() - lastActionTime >= timeout;
    }

    /**
     * 进入新阶段：重新计时，并在主线程通知视图。
     */
    public void onStageChanged(LivenessStage stage) {
        // The timer restarts here on the calling thread, before the view learns of the stage, so
        // timeout checks on later frames measure from this moment.
        lastActionTime = System.currentTimeMillis();
        postToMain(new DispatchRunnable(this, stage, 2));
    }

    /**
     * 人脸是否在画面内发生变化时，在主线程通知视图。
     */
    private void updateFaceFlag(CaptureImage image) {
        boolean flag = image.getStats().faceFound;
        // faceInFrame starts false, so the first frame that finds a face is reported while a first
        // frame without one is not.
        if (faceInFrame != flag) {
            faceInFrame = flag;
            postToMain(new FaceFlagTask(this, flag, 2));
        }
    }

    /**
     * Debounces prompt codes. The very first code passes at once. After that, repeatCount counts
     * how many frames in a row repeated the code and resets when the code changes. A code passes
     * only when that count exceeds getWarnThreshold and at least 300 ms have passed since the view
     * last received a prompt. Example: after a different code, WARN_EYE_OCCLUSION passes on its
     * fifth straight frame (counts 0, 1, 2, 3, 4), while a code with no threshold passes on its
     * second.
     */
    private boolean shouldSwitchState(ErrorCode code) {
        ErrorCode previousCode = this.lastCode;
        if (previousCode == null) {
            this.lastCode = code;
            return true;
        }
        if (code == previousCode) {
            this.repeatCount += 1;
        } else {
            this.repeatCount = 0;
        }
        this.lastCode = code;
        return this.repeatCount > getWarnThreshold(code) && System.currentTimeMillis() - this.lastFrameTime >= PROMPT_SWITCH_INTERVAL_MS;
    }

    /**
     * 上报检测器初始化结果，并在主线程通知视图。
     *
     * @param success 初始化是否成功
     * @param code    失败时的错误码
     * @param message 结果说明
     */
    public void reportDetectorInit(boolean success, String code, String message) {
        // Telemetry is recorded on the caller's thread before the view update is posted.
        TelemetryReporter.getInstance().track(new UrlTask(1, code, message, success));
        postToMain(new InitCompleteTask(this, success, code, message));
    }

    /**
     * When the engine's face guide changes, tells {@link #dataUploader} and updates the view on the
     * main thread.
     */
    private void updateFaceGuide(DetectionStep step) {
        String guide = DeviceSdk.getSessionId();
        // TextUtils.equals treats two nulls as equal, so a guide that stays null is not reported.
        if (!TextUtils.equals(faceGuide, guide)) {
            faceGuide = guide;
            // dataUploader is called directly on the current thread, before anything reaches the
            // main thread.
            dataUploader.onFaceGuideChanged(guide, step);
            postToMain(new OwnerTask(this, 3));
        }
    }

    /**
     * On a successful init the face guide is refreshed with {@link DetectionStep#INIT}.
     */
    public void onDetectorInit(boolean success) {
        if (success) {
            updateFaceGuide(DetectionStep.INIT);
        }
    }

    private void setFaceInFrame(boolean inFrame) {
        if (view != null) {
            view.onFaceInFrameChanged(inFrame);
        }
    }

    private void notifyRemainingTime(long remaining) {
        if (view != null) {
            view.onActionRemainingTimeChanged(remaining);
        }
    }

    private void notifyInitComplete(boolean success, String code, String message) {
        try {
            // If the toast fails, the failure is reported, but the view is still told the init
            // result.
            if (DeviceSdk.isToastEnabled()) {
                Toast.makeText(context,
                        DeviceSdk.decode("==QI5xmbvByZul2ZnVnYlRGIk5WYgQnbl1GcvxWZ2VGZgI3bmBCduV3bjNWYgQ3clRHIhBycpBycphGVxxQI5xmcvByZul2ZnVnYlRGIk5WYgQncl1GcvxWZ2VGZgI3cmBCduV3cjNWYgQ3clRHIhBycpBycphGV"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            reportError(e);
        }
        if (view != null) {
            view.onDetectorInitComplete(success, code, message);
        }
    }

    private static ReportData buildInitReport(boolean success, String code, String message) {
        String name = String.valueOf(DeviceSdk.decode("=QWZ0VGbw12bj9Fdp5WafJ3b0NWZ0VGZxQWZ0VGcw12cj9Fdp5WcfJ3c0NWZ0VGZ"));
        HashMap<String, String> map = new HashMap<>();
        // On success the code is replaced by the fixed string SUCCESS, so the passed code only
        // matters on failure; the message is kept in both cases.
        map.put("code", success ? "SUCCESS" : code);
        map.put("message", message);
        ReportData data = new ReportData();
        data.name = name;
        data.params = map;
        data.immediate = false;
        return data;
    }

    private void notifyUploadComplete() {
        if (view != null) {
            view.onUploadFaceDataComplete();
        }
    }

    public void onInitResult(boolean success) {
        if (success) {
            postToMain(new OwnerTask(this, 2));
        } else {
            // On failure, the error code and message come from CaptureResults and go through
            // reportDetectorInit, which records telemetry and posts the view update. On success,
            // only a task is posted.
            reportDetectorInit(false, CaptureResults.getErrorCode(), CaptureResults.getErrorMsg());
        }
    }

    public void onFaceDataReady(CameraPreviewView cameraView) {
        postToMain(new DispatchRunnable(this, cameraView, 1));
    }

    public void onFrameResult(CaptureImage image) {
        // If no stage change has set the stage timer yet, the first frame starts it.
        if (lastActionTime == 0) {
            lastActionTime = System.currentTimeMillis();
        }
        LivenessStage stage = image.getStats().stage;
        long now = System.currentTimeMillis();
        // Remaining time is stage start plus stage timeout minus now; for example, 10000 + 8000 -
        // 13000 = 5000 ms. It turns negative once the stage has run out, and scheduleTimeout posts
        // it only for the three action stages it names.
        scheduleTimeout(stage, (lastActionTime + getStageTimeout(stage)) - now);
        updateFaceGuide(image.getStats().initStep);
        updateFaceFlag(image);
        // Prompts are considered only when a face is detected; frames without one leave lastCode
        // and repeatCount unchanged.
        if (image.getStats().faceDetected) {
            ErrorCode code = image.getStats().errorCode;
            if (shouldSwitchState(image.getStats().errorCode)) {
                ErrorCode previous = currentState;
                // A prompt that passed debouncing but equals the one already shown is not posted
                // again. currentState and repeatCount change only later, when the posted task runs
                // on the main thread.
                if (previous != code) {
                    LivenessListener listener = dataUploader;
                    if (listener != null) {
                        listener.onPromptCodeChanged(previous, code);
                    }
                    postToMain(new PresenterNotifyTask(this, image, code, 2));
                }
            }
        }
    }

    /**
     * 在主线程把检测步骤的切换通知视图。
     */
    public void onStateChanged(DetectionStep from, DetectionStep to) {
        postToMain(new PresenterNotifyTask(this, from, to, 0));
    }

    /**
     * 释放父类资源，并置空视图引用。
     */
    @Override
    public void release() {
        super.release();
        // Clearing view after the base release makes tasks still queued on mainHandler skip their
        // view calls.
        view = null;
    }

    private void notifyFrameStateChanged(CaptureImage image, ErrorCode code) {
        if (view != null) {
            // These fields are updated only when a view exists, so without a view this path resets
            // neither the debounce interval nor the repeat count.
            view.onDetectionFrameStateChanged(image.getStats().stage, code);
            lastFrameTime = System.currentTimeMillis();
            repeatCount = 0;
            currentState = code;
        }
    }

    private void notifyFailure(FaceStatus status, LivenessStage stage) {
        if (view != null) {
            view.onDetectionFailed(status, stage);
        }
    }

    private void notifyStateChanged(DetectionStep from, DetectionStep to) {
        LivenessCallback callback = view;
        if (callback != null) {
            callback.onDetectionStateChanged(from, to);
        }
    }

    // 只有动作阶段才在主线程刷新剩余时间
    private void scheduleTimeout(LivenessStage stage, long remaining) {
        if (stage == LivenessStage.BLINK || stage == LivenessStage.MOUTH || stage == LivenessStage.POS_YAW) {
            postToMain(new TimedTask(this, remaining, 1));
        }
    }

    /**
     * 在主线程通知视图检测失败。
     */
    public void reportFailure(LivenessStage stage, FaceStatus status) {
        postToMain(new PresenterNotifyTask(this, status, stage, 1));
    }

    /**
     * 把任务投递到主线程执行。
     */
    public void postToMain(Runnable runnable) {
        // Handler.post runs tasks in the order they were posted, so view updates arrive in the
        // order the events were seen.
        Handler handler = this.mainHandler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public FaceDetectPresenter(Context context, LivenessListener listener, LivenessCallback view) {
        super(context);
        this.dataUploader = listener;
        this.view = view;
        // Bound to the main looper, so posted tasks run on the UI thread whichever thread creates
        // the presenter.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 通知视图检测器开始初始化。
     */
    private void notifyDetectorInitStarted() {
        LivenessCallback callback = view;
        if (callback != null) {
            callback.onDetectorInitStart();
        }
    }

    private static void trackDetectionStart() {
        TelemetryReporter.getInstance().track(DeviceSdk.decode("kVGazlmbpZ2XlN3bsN2XhJXZtF2YkVGczlmcpZ2XlN3csN2XhJXZtF2Y"));
    }
}
