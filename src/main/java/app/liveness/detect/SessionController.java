/*
 * Tracks the progress of one liveness session and turns it into telemetry events sent through the
 * TelemetryReporter singleton. Lifecycle callbacks move a current FlowStep forward and record
 * stage names. Per-frame results feed shared counters: failure counts per error code, stage
 * attempts and captured faces. Event builders read those counters when a queued Task runs, and the
 * detection-result builder resets them, so each such event covers only what happened since the
 * previous one. Shared parameters such as flow type and levels are kept in the ReportConfig given
 * to the constructor, which some track calls receive alongside their event.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import detection.ErrorCode;
import detection.FaceStatus;
import report.ReportData;
import report.ReportConfig;
import report.Task;

import android.content.Context;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionController extends BaseProcessor {
    /**
     * Counts of failed frames per error code, filled by onFrameProcessed and emptied each time a
     * detection-result event is built.
     */
    private final Map<ErrorCode, Integer> failureCounts = new HashMap<>();
    private FlowStep currentStage;
    private String resultCode;

    public SessionController(Context context, ReportConfig config) {
        super(context);
        // Must be assigned before the put below, which writes the flow type into the caller's
        // config object.
        this.eventParams = config;
        eventParams.put(DeviceSdk.decode("==QZwlHdfN3cl5WZ2lGbxxQZwlHdfN3cl5WZ2lGc"), DeviceSdk.getFlowType());
        trackStageName(LivenessEvent.liveness_frontend_flow_started);
        faceCaptureCount = new AtomicInteger(0);
    }

    // 供任务类回调生成事件
    public static ReportData createAuthFinishedEvent(int durationMs, String label, boolean success) {
        return buildAuthFinishedEvent(durationMs, success, label);
    }

    public static ReportData createUploadFinishedEvent(int durationMs, String label, boolean success) {
        return buildUploadFaceDataFinishedEvent(success, label, durationMs);
    }

    public static ReportData createFlowFinishedEvent(SessionController controller) {
        return controller.buildFlowFinishedEvent();
    }

    public static ReportData createStageEvent(SessionController controller, CaptureStats result) {
        return controller.buildStageEvent(result);
    }

    public static ReportData createDetectionResultEvent(SessionController controller, FrameRecord record) {
        return controller.buildDetectionResultEvent(record);
    }

    @Override
    public void release() {
        Task details = new ResultSupplier(10, this);
        trackTask(details);
    }

    public void onStageStarted(CaptureStats result) {
        // Incremented before the task is queued; buildStageEvent reads the count when the event is
        // built, and buildDetectionResultEvent resets it to zero.
        stageAttempts++;
        Task details = new MultiTask(4, this, result);
        trackTask(details);
    }

    // 当摄像头打开事件
    public void onCameraOpened(Camera.Size size, boolean success, int durationMs, Exception error) {
        // The lambda delays building the event until the reporter runs the task, using the values
        // captured here.
        Task details = () -> buildCameraOpenFinishedEvent(durationMs, success, error, size);
        trackTask(details);
        if (error != null) {
            reportError(error);
        }
    }

    // 统计失败原因并切换到当前步骤对应的阶段
    public void onFrameProcessed(CaptureImage image) {
        CaptureStats stats = image.getStats();
        ErrorCode errorCode = stats.errorCode;
        // FACECAPTURE and OK are not failures, so only other codes are counted. Two frames with
        // one code and one frame with another give counts of 2 and 1.
        if (errorCode != ErrorCode.FACECAPTURE && errorCode != ErrorCode.OK) {
            Integer count = failureCounts.get(errorCode);
            failureCounts.put(errorCode, count ==null ? 1: count+1);
        }
        DetectionStep initStep = stats.initStep;
        // This key, the lowercased step name plus a fixed suffix, must match the one
        // buildDetectionResultEvent uses to look up the first-shown timestamp when it computes the
        // step's duration.
        String startEvent = initStep.name().toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("=QWZ0JXY0N3XxQWZ0JXY0N3X");
        TelemetryReporter.getInstance().trackFirstTimeShown(startEvent);
        FlowStep nextStage;
        switch (initStep) {
            case DISTANT_FACE_CALIBRATE:
                nextStage = FlowStep.distant_celebration;
                break;
            case DISTANT_FACE_CAPTURE:
                nextStage = FlowStep.distant_capture;
                break;
            case NEAR_FACE_CALIBRATE:
                nextStage = FlowStep.near_celebration;
                break;
            case NEAR_FACE_CAPTURE:
                nextStage = FlowStep.near_capture;
                break;
            case SILENT_FACE_CAPTURE:
                nextStage = FlowStep.silent_capture;
                break;
            case SILENT_FACE_CALIBRATE:
                nextStage = FlowStep.silent_celebration;
                break;
            case MOTION_DETECTION_EYE_BLINK:
                nextStage = FlowStep.motion_blink;
                break;
            case MOTION_DETECTION_MOUTH_OPEN:
                nextStage = FlowStep.motion_mouth;
                break;
            case MOTION_DETECTION_POS_YAW:
                nextStage = FlowStep.motion_pos_yaw;
                break;
            // Steps with no matching FlowStep leave the current stage unchanged, although their
            // failures were already counted above.
            default:
                return;
        }
        setCurrentStage(nextStage);
    }


    public void onFlowEnded(FrameRecord record) {
        Task details = new MultiTask(3, this, record);
        trackTask(details);
    }

    // 进入近距离校准步骤时
    public void onNearEllipseChanged(DetectionStep step) {
        if (step == DetectionStep.NEAR_FACE_CALIBRATE) {
            trackStageName(LivenessEvent.near_ellipse_config_changed);
        }
    }

    // 人脸捕获时
    public void onFaceCaptured(ErrorCode code) {
        // Only FACECAPTURE results add to the captured-face total reported in the detection-result
        // event.
        if (code == ErrorCode.FACECAPTURE) {
            faceCaptureCount.incrementAndGet();
        }
    }




    // 当进入检测界面时
    public void startDetection() {
        // Wall-clock milliseconds stored on the shared config when detection begins.
        eventParams.detectionStartTime = System.currentTimeMillis();
        setCurrentStage(FlowStep.start_detection_worker);
    }


    public void onAuthStarted() {
        setCurrentStage(FlowStep.auth);
        trackStageName(LivenessEvent.auth_started);
    }

    // 流程结束时
    public void endFlow(boolean success,String label, int durationMs) {
        // Recording the terminal stage here means any later getStageName call returns
        // flow_end_succeed or flow_end_failed instead of the last working stage.
        setCurrentStage(success ? FlowStep.flow_end_succeed : FlowStep.flow_end_failed);
        ValueResultTask details = new ValueResultTask(durationMs, 3, label, success);
        TelemetryReporter.getInstance().track(details, eventParams);
    }

    public void reportResult(boolean succeeded, String label, int costTime) {
        ValueResultTask details = new ValueResultTask(costTime, label, succeeded);
        TelemetryReporter.getInstance().track(details, eventParams);
    }

    public void onUploadStarted() {
        setCurrentStage(FlowStep.upload_face_data);
        trackStageName(LivenessEvent.upload_face_data_started);
    }

    public void onUserPreparing() {
        setCurrentStage(FlowStep.user_preparing);
    }


    public void reportLivenessStart(long resultCode, long duration, String resultMessage) {
        // Fills the shared config with flow and level values before the native-init event is
        // queued. The flow type was already set in the constructor and is written again here.
        eventParams.put(DeviceSdk.decode("l1WYu91dvxmZl1WYu91dvxmZ"), DeviceSdk.getLivenessFlowName());
        eventParams.put(DeviceSdk.decode("==QZwlHdfN3cl5WZ2lGbxxQZwlHdfN3cl5WZ2lGc"), DeviceSdk.getFlowType());
        eventParams.put(DeviceSdk.decode("==AblZXZs9FdjVHZvJHcxxAclZXZs9FdjVHZvJHc"), DeviceSdk.getProductLevel());
        eventParams.put(DeviceSdk.decode("sVmdlx2Xu9Wa0NWZ0VGZsVmdlx2Xu9Wc0NWZ0VGZ"), DeviceSdk.getDetectionLevel());
        eventParams.put(DeviceSdk.decode("=wWZ2VGbf52bpR3Ylpmbp9Va05WYxwWZ2VGcf52cpR3Ylpmcp9Vc05WY"), DeviceSdk.getAntiInjectionLevel());
        Task details = () -> buildNativeInitFinishedEvent(resultCode, resultMessage, duration);
        trackTask(details);
    }



    public void onUploadRequestStarted() {
    }

    public void onNativeInit() {
        setCurrentStage(FlowStep.native_init);
    }

    public void onCameraOpenStarted() {
        setCurrentStage(FlowStep.open_camera);
        trackStageName(LivenessEvent.camera_open_started);
    }

    public void onBuildPostData() {
        setCurrentStage(FlowStep.build_detection_post_data);
    }



    /**
     * Tracks the task without the shared config, unlike endFlow and reportResult, which pass
     * eventParams along.
     */
    private void trackTask(Task details) {
        TelemetryReporter.getInstance().track(details);
    }

    /////////////////////////////// event builders ////////////////////////////////////////

    int stageAttempts;
    private final ReportConfig eventParams;
    /**
     * Atomic counter of FACECAPTURE results, read and reset by buildDetectionResultEvent.
     */
    private final AtomicInteger faceCaptureCount;

    private static ReportData buildCameraOpenFinishedEvent(int durationMs, boolean success, Exception error, Camera.Size resolution) {
        String eventName = String.valueOf(LivenessEvent.camera_open_finished);
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("cost_in_milli_seconds", durationMs); // 耗时毫秒
        // The code is SUCCESS on success and UNKNOWN when no exception was given; otherwise it is
        // the exception message, which may itself be null.
        payload.put("code", success ? "SUCCESS" : (error == null ? "UNKNOWN" : error.getMessage()));  // 状态码
        // A null size gives a fixed placeholder. Otherwise width and height are joined by a fixed
        // separator string, so 1280 by 720 yields 1280, the separator, then 720.
        payload.put("label", resolution == null ? DeviceSdk.decode("=ETLqETLxETLqETL") : (resolution.width + DeviceSdk.decode("==gKxxgK") + resolution.height));
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        popEvent.immediate = false;
        return popEvent;
    }

    private ReportData buildStageEvent(CaptureStats stats) {
        // The event name is the lowercased step name plus a fixed suffix, so each detection step
        // gets its own stage event name.
        String eventName = String.valueOf(stats.initStep.name().toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("yFWZsN2XldWYtl2XyFWZsN2XldWYtl2X"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(DeviceSdk.decode("=MXZtlGdxMXZtlGd"), stageAttempts);
        payload.put(DeviceSdk.decode("==gcxxgc"), stats.rawJson);
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        popEvent.immediate = false;
        return popEvent;
    }

    private ReportData buildFlowFinishedEvent() {
        String name = String.valueOf(LivenessEvent.liveness_frontend_flow_finished);
        HashMap<String, Object> pairs = new HashMap<>();
        // Both values are read when the event is built, so they reflect the controller's state at
        // that moment rather than when the task was queued.
        pairs.put("code", getResultCode());
        pairs.put("stage", getStageName());
        ReportData successEvent = new ReportData();
        successEvent.name = name;
        successEvent.params = pairs;
        successEvent.immediate = false;
        return successEvent;
    }


    private static ReportData buildAuthFinishedEvent(int durationMs, boolean success, String label) {
        String eventName = String.valueOf(LivenessEvent.auth_finished);
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("cost_in_milli_seconds", durationMs); // 耗时毫秒
        payload.put("code", success ? "SUCCESS" : label);  // 状态码
        payload.put("label", DeviceSdk.getAuthLabel());  // 状态标签
        payload.put("message", DeviceSdk.getAuthMessage());  // 状态释义
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        // Auth and upload results are the only events built here that are flagged immediate; the
        // others use false.
        popEvent.immediate = true;
        return popEvent;
    }

    private static ReportData buildUploadFaceDataFinishedEvent(boolean success, String label, int durationMs) {
        String eventName = String.valueOf(LivenessEvent.upload_face_data_finished);
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("code", success ? "SUCCESS" : label);  // 状态码
        payload.put("cost_in_milli_seconds", durationMs); // 耗时毫秒
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        popEvent.immediate = true;
        return popEvent;
    }

    private static ReportData buildNativeInitFinishedEvent(long resultCode, String resultMessage, long duration) {
        String eventName = String.valueOf(LivenessEvent.native_init_finished);
        HashMap<String, Object> payload = new HashMap<>();
        // A result code of zero means success; any other value reports the message instead. The
        // long duration is narrowed to int for the payload.
        payload.put("code", resultCode == 0 ? "SUCCESS" : resultMessage);  // 状态码
        payload.put("model_param_version", DeviceSdk.getModelParamVersion());
        payload.put("model_version", DeviceSdk.getModelVersion());
        payload.put("cost_in_milli_seconds", (int) duration); // 耗时毫秒
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        popEvent.immediate = false;
        return popEvent;
    }

    private ReportData buildDetectionResultEvent(FrameRecord record) {
        DetectionStep step = record.step;
        String eventName = String.valueOf(step.name().toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("=QWZlN2Y1N3XxQWZlN2Y1N3X"));
        HashMap<String, Object> payload = new HashMap<>();
        // 只上报出现次数最多的错误原因
        ErrorCode mostFrequentError = null;
        int highestCount = 0;
        // Picks the code with the highest count using a strict comparison, so on a tie the code
        // HashMap iteration reaches first wins. With counts 3 and 5, the second code is chosen and
        // highestCount ends at 5. With no failures the result stays null and a fixed placeholder
        // is reported.
        for (ErrorCode errorCode : failureCounts.keySet()) {
            Integer count = failureCounts.get(errorCode);
            if (count != null && count > highestCount) {
                highestCount = count;
                mostFrequentError = errorCode;
            }
        }
        // Clearing here, together with resetting faceCaptureCount and stageAttempts below, starts
        // fresh counts for the next detection step.
        failureCounts.clear();
        payload.put(DeviceSdk.decode("lR2bj9Vej5WZ1FXZyZ2X4FWblR2cj9Vej5WZ1FXZyZ2X4FWc"), mostFrequentError == null ? DeviceSdk.decode("=8mTx8mT") : mostFrequentError.name());
        payload.put(DeviceSdk.decode("=MXZtlGdfV2ZuFGaj9FZlJXd0BXYj9VZjFmZxMXZtlGdfV2ZuFGcj9FZlJXd0BXYj9VZjFmZ"), record.replaceCount);
        payload.put(DeviceSdk.decode("zVWbpR3XkVmchVGbj9VZjFmZzVWcpR3XkVmchVGcj9VZjFmZ"), stageAttempts);
        payload.put(DeviceSdk.decode("zVWbpR3X39Gaz9FbslGdz9FZs9GazVWcpR3X39Gcz9FcslGdz9FZs9Gc"), faceCaptureCount.get());
        // Looks up the timestamp onFrameProcessed recorded under the same key. If there is none,
        // the cost field is left out; a start at 1000 ms and a current time of 3500 ms give a cost
        // of 2500.
        Long beginTimestamp = TelemetryReporter.getInstance().getFirstTimeEventTimestamp(step.name().toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("=QWZ0JXY0N3XxQWZ0JXY0N3X"), eventParams);
        if (beginTimestamp != null) {
            int costMillis = (int) (System.currentTimeMillis() - beginTimestamp);
            payload.put("cost_in_milli_seconds", costMillis);
        }
        faceCaptureCount.set(0);
        stageAttempts = 0;
        ReportData popEvent = new ReportData();
        popEvent.name = eventName;
        popEvent.params = payload;
        popEvent.immediate = false;
        return popEvent;
    }

    public String getResultCode() {
        // Overall capture success takes precedence. Otherwise a null code falls back to the
        // capture results' own error code, three specific codes are mapped to replacement strings,
        // and any other code is returned as it was set.
        if (CaptureResults.isSuccess()) {
            return "SUCCESS";
        }
        if (resultCode == null) {
            return CaptureResults.getErrorCode();
        }
        if (resultCode.equals(DeviceSdk.decode("S9kUSV0XLJ1TXRVRO9FSUVVQS9kUSV0XLJ1TXRVRO9FSUVVQ"))) {
            return DeviceSdk.decode("==gcvJncl91ay92d0VmbxxgcvJncl91cy92d0Vmc");
        }
        if (resultCode.equals(DeviceSdk.decode("==gUPJlUF9VRTJVQQ9FSUVVQxxgUPJlUF9VRTJVQQ9FSUVVQ"))) {
            return DeviceSdk.decode("==gcvJncl9lbvNnafV2cyFGcxxgcvJncl9lcvNncfV2cyFGc");
        }
        if (resultCode.equals(DeviceSdk.decode("EVETJFkRf5URQ90XBJVRNF0QEVETJFkRf5URQ90XBJVRNF0Q"))) {
            return DeviceSdk.decode("kVGbpFmZf5WZw92XhJXZtF2YkVGcpFmZf5WZw92XhJXZtF2Y");
        }
        return resultCode;
    }

    public void setErrorCode(String code) {
        resultCode = code;
    }

    public void setErrorCode(FaceStatus status) {
        // Locale.ENGLISH keeps the lowercase form independent of the device locale, so the same
        // status always yields the same code string.
        setErrorCode(status.name().toLowerCase(Locale.ENGLISH));
    }

    public void setCurrentStage(FlowStep newStage) {
        if (newStage != currentStage) {
            currentStage = newStage;
        }
    }

    public String getStageName() {
        // No stage is set yet when the flow ends right after it started.
        return currentStage == null ? null : currentStage.name();
    }

    private void trackStageName(LivenessEvent event) {
        TelemetryReporter.getInstance().track(event.name());
    }
}
