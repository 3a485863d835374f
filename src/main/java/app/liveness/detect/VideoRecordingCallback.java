package app.liveness.detect;

import org.json.JSONObject;

/**
 * 录像结果回调接口
 */
public interface VideoRecordingCallback {
    /**
     * 开始录像后回调：是否成功启动及录像参数
     */
    void onRecordingStarted(boolean started, JSONObject videoInfo);
    /**
     * 结束录像后回调录像报告
     */
    void onRecordingReport(JSONObject report);
}
