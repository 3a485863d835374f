/*
 * Records camera preview frames into a video file when the recorder reports upload as enabled, and
 * builds telemetry records that describe the recording. startRecording converts the camera
 * orientation, configures and starts the VideoRecorder, and passes the recording parameters to the
 * callback. onFrameData then feeds timestamped frames while recording is active. finishRecording,
 * which release also reaches, stops the recorder and hands its report to the callback. The static
 * create methods expose the private report builders; each returns a non-immediate ReportData whose
 * params hold a label, and three of the four also hold a message.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import media.Frame;
import report.ReportData;
import format.ExceptionFormatter;

/**
 * 在相机预览期间录制视频，并上报录像参数与结果
 */
public class CameraFrameSender extends BaseProcessor {
    /**
     * Package-private field. Its upload flag decides whether startRecording and finishRecording do
     * any work, and its recording state decides whether onFrameData keeps a frame.
     */
    final VideoRecorder videoRecorder;//录像器
    private final VideoRecordingCallback callback;//回调 接口

    /**
     * 构造视频上传开关状态的上报数据。
     */
    private ReportData buildLabelResult() {
        // Only the label changes with the recorder's upload flag. Unlike the other builders, this
        // record has no message entry.
        String tag = String.valueOf(DeviceSdk.decode("==wcnlmZu92YfJXZkJ3bjVmcf9WZklmdxxwcnlmZu92YfJXZkJ3cjVmcf9WZklmd"));
        HashMap<String, String> infoMap = new HashMap<>();
        String label;
        if (videoRecorder.isUploadEnabled()) {
            label = DeviceSdk.decode("==AZl5WZw92XoNGdpd3cfJXZkJ3bjVmcf9WZklmdxxAZl5WZw92XoNGdpd3cfJXZkJ3cjVmcf9WZklmd");
        } else {
            label = DeviceSdk.decode("==AZlN3bsN2XoNGdpd3cfJXZkJ3bjVmcf9WZklmdxxAZlN3csN2XoNGdpd3cfJXZkJ3cjVmcf9WZklmd");
        }
        infoMap.put("label", label);

        ReportData data = new ReportData();
        data.name = tag;
        data.params = infoMap;
        data.immediate = false;
        return data;
    }

    // 以下入口供埋点任务调用本类的上报数据构造方法
    public static ReportData createFrameResult(JSONObject videoData, boolean uploadFlag) {
        return buildFrameResult(uploadFlag, videoData);
    }

    public static ReportData createExceptionResult(Exception exception) {
        return buildExceptionResult(exception);
    }

    /**
     * Takes an instance because the label depends on that sender's own recorder and its upload
     * flag.
     */
    public static ReportData createLabelResult(CameraFrameSender sender) {
        return sender.buildLabelResult();
    }

    public static ReportData createObjectResult(JSONObject json, boolean uploadFlag) {
        return buildObjectResult(json, uploadFlag);
    }

    /**
     * 构造录像启动结果的上报数据，包含启动标记和录像参数。
     */
    private static ReportData buildFrameResult(boolean uploadFlag, JSONObject videoData) {
        // Uses the same encoded name string as buildExceptionResult, so the two kinds of record
        // share one name and are told apart only by their label.
        String tag = String.valueOf(DeviceSdk.decode("=8mZul2X0xWdzVmcfRnchR3cfJXZkJ3bjVmcf9WZklmdx8mZul2X0xWdzVmcfRnchR3cfJXZkJ3cjVmcf9WZklmd"));

        HashMap<String, String> infoMap = new HashMap<>();

        String status;
        if (uploadFlag) {
            status = DeviceSdk.decode("==AZlV2YjV3cfRnchR3cfJXZkJ3bjVmcf9WZklmdxxAZlV2YjV3cfRnchR3cfJXZkJ3cjVmcf9WZklmd");
        } else {
            status = DeviceSdk.decode("kVGbpFmZfRnchR3cfJXZkJ3bjVmcf9WZklmdkVGcpFmZfRnchR3cfJXZkJ3cjVmcf9WZklmd");
        }
        infoMap.put("label", status);
        // If videoData is null, String.valueOf stores the text "null" instead of throwing.
        infoMap.put("message", String.valueOf(videoData));

        ReportData data = new ReportData();
        data.name = tag;
        data.params = infoMap;
        data.immediate = false;
        return data;
    }

    /**
     * 构造一个包含异常信息的上报数据。
     */
    private static ReportData buildExceptionResult(Exception exception) {
        String tag = String.valueOf(DeviceSdk.decode("=8mZul2X0xWdzVmcfRnchR3cfJXZkJ3bjVmcf9WZklmdx8mZul2X0xWdzVmcfRnchR3cfJXZkJ3cjVmcf9WZklmd"));

        HashMap<String, String> messageMap = new HashMap<>();
        messageMap.put("label", DeviceSdk.decode("=I3byJXZfRnchR3cfJXZkJ3bjVmcf9WZklmdxI3cyJXZfRnchR3cfJXZkJ3cjVmcf9WZklmd"));

        messageMap.put("message", ExceptionFormatter.format(exception));

        ReportData data = new ReportData();
        data.name = tag;
        data.params = messageMap;
        data.immediate = false;
        return data;
    }

    /**
     * 构造一个包含JSON数据的上报数据。
     *
     * @param json        需要上报的JSON数据对象
     * @param uploadFlag 上传标记，用于区分上传状态
     * @return 返回包含上报所需信息的 {@link ReportData}
     */
    private static ReportData buildObjectResult(JSONObject json, boolean uploadFlag) {
        String type = String.valueOf(
                DeviceSdk.decode("==AZlBHcvR3cfJXZkJ3bjVmcf9WZklmdxxAZlBHcvR3cfJXZkJ3cjVmcf9WZklmd"));
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("message", String.valueOf(json));

        String status = uploadFlag ?
                DeviceSdk.decode("kVWZjNWdz9FZlBHcvR3cfJXZkJ3bjVmcf9WZklmdkVWZjNWdz9FZlBHcvR3cfJXZkJ3cjVmcf9WZklmd") :
                DeviceSdk.decode("=QWZslWYm9FZlBHcvR3cfJXZkJ3bjVmcf9WZklmdxQWZslWYm9FZlBHcvR3cfJXZkJ3cjVmcf9WZklmd");
        infoMap.put("label", status);

        ReportData data = new ReportData();
        data.name = type;
        data.params = infoMap;
        data.immediate = false;
        return data;
    }

    /**
     * 相机帧数据回调
     */
    public void onFrameData(byte[] data) {
        // Frames that arrive before recording starts or after it stops are dropped. Each kept
        // frame is stamped with the wall-clock time at which it arrived.
        if (videoRecorder.isRecording()) {
            videoRecorder.addFrame(new Frame(System.currentTimeMillis(), data));
        }
    }

    /**
     * 按相机参数开始录像，并回调录像参数
     */
    public void startRecording(Camera.Size size, boolean isFront, int orientation) {

        // This is tracked before the upload check, so the record is sent even when recording is
        // disabled.
        TelemetryReporter.getInstance().track(new ResultSupplier(7, this));

        if (!videoRecorder.isUploadEnabled()) {
            return;
        }
        //前置、后置 旋转转换参数
        int correctOrientation;
        // The angle is mirrored for the front camera and offset by 180 degrees for the back
        // camera, and the two corrections below keep results for inputs 0 to 359 within 0 to 359.
        // Examples: front at 90 gives 270; front at 0 gives 360, then 0; back at 270 gives -90,
        // then 270; back at 90 gives 90.
        if (isFront) {
            correctOrientation = 360 - orientation;
        } else {
            correctOrientation = 180 - orientation;
        }
        if (correctOrientation < 0) {
            correctOrientation += 360;
        }
        if (correctOrientation == 360) {
            correctOrientation = 0;
        }
        try {
            // The parameters are set before recording starts. The file goes in the app's internal
            // files directory, named from a decoded prefix, the current milliseconds and a decoded
            // suffix.
            videoRecorder.setVideoParams(size.width, size.height, correctOrientation);
            boolean recordStarted = videoRecorder.startRecording(context.getFilesDir() +
                    File.separator + DeviceSdk.decode("==wXzNXZuVmdpx2XpFWYxxwXzNXZuVmdpx2XpFWY") + System.currentTimeMillis() + DeviceSdk.decode("==ANw1mLxxANw1mL"));
            JSONObject videoInfo = new JSONObject();
            videoInfo.put(DeviceSdk.decode("=gGdkl2dxgGdkl2d"), size.width);
            videoInfo.put(DeviceSdk.decode("0h2ZpVGa0h2ZpVGc"), size.height);
            videoInfo.put(DeviceSdk.decode("=42bpRXY09mcx42cpRXY09mc"), correctOrientation);
            videoInfo.put(DeviceSdk.decode("=QXYtJ3bGJ3bs92YxQXYtJ3cGJ3cs92Y"), videoRecorder.getColorFormat());
            videoInfo.put(DeviceSdk.decode("zRmbvNWZT9WZklmVkJ3bjVmU4FWbzRmcvNWZT9WZklmVkJ3cjVmU4FWc"), videoRecorder.getRecorderInfo());
            // The callback runs even when recordStarted is false. Any exception thrown above,
            // including one from the callback, skips the TrackTask and goes to the catch block.
            callback.onRecordingStarted(recordStarted, videoInfo);
            TelemetryReporter.getInstance().track(new TrackTask(videoInfo, recordStarted));
        } catch (Exception e) {
            // Each failure is both tracked as a result record and reported through the base class.
            TelemetryReporter.getInstance().track(new ResultSupplier(8, e));
            reportError(e);
        }
    }

    /**
     * 构造函数
     */
    public CameraFrameSender(Context context, VideoRecordingCallback callback) {
        super(context);
        videoRecorder = new VideoRecorder();
        this.callback = callback;
    }

    /**
     * 释放资源并结束录像
     */
    @Override
    public void release() {
        // The base class is released first and the recording is finished afterwards, so the
        // callback still receives the final report.
        super.release();
        finishRecording();
    }

    /**
     * 结束录像并回调录像报告
     */
    public void finishRecording() {
        if (!videoRecorder.isUploadEnabled()) {
            return;
        }
        // A failed stop is reported but does not end the method early. The recorder's report is
        // still tracked with successFlag false and still passed to the callback.
        boolean successFlag = true;
        try {
            videoRecorder.finishRecording();
        } catch (Exception e) {
            reportError(e);
            successFlag = false;
        }
        JSONObject report = videoRecorder.getReport();
        TelemetryReporter.getInstance().track(new TrackTask(report, successFlag, 0));
        callback.onRecordingReport(report);
    }
}
