/*
 * Builds a snapshot of one detection frame from a JSON string. The constructor reads the error
 * code, the begin and end steps, the per-check pass flags, the score, the stages, face info and
 * display fields into public fields. All parsing runs in one try block, so the first read that
 * fails leaves that field and every later one at its Java default, while earlier fields keep their
 * values. getFaceStatus then maps the parsed error code to a face status.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 从 JSON 字符串解析检测结果.
 */
public class CaptureStats {
    public boolean showTips;

    public detection.LivenessStage nextStage;
    public DetectionStep initStep;
    public DetectionStep finalStep;

    public detection.ErrorCode errorCode;
    public boolean faceDetected;

    public boolean faceFound;
    public boolean motionPassed;
    public boolean eyeBlinkPassed;
    public boolean mouthOpenPassed;

    public boolean yawPassed;
    public int captureCostMillis;

    public float score;

    public JSONObject rawJson;
    public int analyzeCostMillis;
    public double elapsedTime;
    public FaceResult extraInfo;
    String message;
    public String errorName;
    boolean debugMode;
    /*
     * 静默活体是否通过
     */
    public boolean silentPassed;

    /** A frame completes its step when the step it ends in differs from the one it began in. */
    public boolean stepCompleted;

    public boolean flashPassed;
    // 活体检测所处的阶段
    public detection.LivenessStage stage;

    /**
     * 获取脸部状态
     */
    public detection.FaceStatus getFaceStatus() {
        // Each check compares against a different constant, so at most one matches; a null or any
        // other error code yields UNDEFINED.
        detection.FaceStatus status = detection.FaceStatus.UNDEFINED;
        if (errorCode == detection.ErrorCode.ERROR_FACEMISSING)
            status = detection.FaceStatus.FACEMISSING;
        if(errorCode == detection.ErrorCode.ERROR_MULTIPLEFACES)
            status = detection.FaceStatus.MULTIPLEFACE;
        if(errorCode == detection.ErrorCode.ERROR_MUCHMOTION)
            status = detection.FaceStatus.MUCHMOTION;
        return status;
    }

    public CaptureStats(String infoString) {
        try {
            rawJson = new JSONObject(infoString);
            // getString throws when this key is absent, which skips every later field, although
            // rawJson is already set.
            String errCodeStr = rawJson.getString(DeviceSdk.decode("==QZk92YxxQZk92Y"));
            // An empty code leaves errorCode null.
            if (!TextUtils.isEmpty(errCodeStr)) {
                try {
                    errorCode = detection.ErrorCode.valueOf(errCodeStr);
                } catch (Exception ignore) { } // 兼容错误码没有定义的情况
            }
            // Unlike the error code, an unknown step name here throws and aborts the rest of the
            // parse, leaving stepCompleted false.
            initStep = DetectionStep.valueOf(rawJson.getString(DeviceSdk.decode("=U2ZhR3UyV3YxU2ZhR3UyV3Y")));
            finalStep = DetectionStep.valueOf(rawJson.getString(DeviceSdk.decode("ldWY0NFd4VmbldWY0NFd4Vmc")));
            stepCompleted = initStep != finalStep;
            String nextStageStr = rawJson.optString(DeviceSdk.decode("==QZwlHVu9Wa0NWZ0VGRyV3YxxQZwlHVu9Wc0NWZ0VGRyV3Y"));
            motionPassed = rawJson.optBoolean(DeviceSdk.decode("zNXZjNWdTN3cl5WZ2lGbzNXZjNWdTN3cl5WZ2lGc"));

            eyeBlinkPassed = rawJson.optBoolean(DeviceSdk.decode("=U2Zh1WS0V2clJFZlVmbxU2Zh1WS0V2clJFZlVmc"),false);
            mouthOpenPassed = rawJson.optBoolean(DeviceSdk.decode("=QWZslWYGN3cl5WZ2lGbxQWZslWYGN3cl5WZ2lGc"),false);
            yawPassed = rawJson.optBoolean(DeviceSdk.decode("yVGduV2Q09mTlNWYGNXayVGduV2Q09mTlNWYGNXc"),false);

            silentPassed = rawJson.optBoolean(DeviceSdk.decode("=U2ZhR3UlJXd0BXYDNXaxU2ZhR3UlJXd0BXYDNXc"),false);
            // A missing score gives NaN from optDouble, which stays NaN after the cast to float.
            score = (float) rawJson.optDouble(DeviceSdk.decode("lJ3bjNVZyVHdwF2YlJ3cjNVZyVHdwF2Y"));
            flashPassed = rawJson.optBoolean(DeviceSdk.decode("==gbyF2VlxGZuFGaxxgcyF2VlxGZuFGc"),false);

            faceFound = rawJson.optBoolean(DeviceSdk.decode("kV2ZuFGaDV2ZhR3ckV2ZuFGcDV2ZhR3c"),false);

            if (!TextUtils.isEmpty(nextStageStr)) {
                // An unrecognised stage name throws and aborts the remaining fields, including
                // stage and extraInfo.
                nextStage = detection.LivenessStage.valueOf(nextStageStr);
            }
            String currentStageStr= rawJson.optString(DeviceSdk.decode("=UGc5RlbvlGdjVGdlREd4VmbxUGc5RlcvlGdjVGdlREd4Vmc"));
            if(!TextUtils.isEmpty(currentStageStr)) {
                stage = detection.LivenessStage.valueOf(currentStageStr);
            }

            // This key must be present. An empty value leaves extraInfo null; otherwise the same
            // string is read again and parsed as a JSON object, and text that is not a JSON object
            // throws and skips message and every field after it.
            String rectStr = rawJson.getString(DeviceSdk.decode("=8mZulUZjFmZx8mZulUZjFmZ"));
            if(!rectStr.equals("")) {
                extraInfo = new FaceResult(new JSONObject(rawJson.getString(DeviceSdk.decode("=8mZulUZjFmZx8mZulUZjFmZ"))));
            }
            message = rawJson.optString(DeviceSdk.decode("vZmbJdWdiVGZvZmcJdWdiVGZ"),DeviceSdk.decode("==AZuV3bmBybm5WagcWdiVGZg8mTxxAZuV3cmBycm5WcgcWdiVGZg8mT"));
            showTips = rawJson.optBoolean(DeviceSdk.decode("=Q3boNHch52cxQ3coNHch52c"),false);
            debugMode = rawJson.optBoolean(DeviceSdk.decode("sFGdu9mcGNXasFGdu9mcGNXc"));
            // The fallback is the lower-cased string form of errorCode, or the text null when
            // errorCode is unset; Locale.ENGLISH keeps the case mapping independent of the device
            // language.
            errorName = rawJson.optString(DeviceSdk.decode("l1WYOR3boNHch52cl1WYOR3coNHch52c"),String.valueOf(errorCode).toLowerCase(Locale.ENGLISH));
            faceDetected = rawJson.optBoolean(DeviceSdk.decode("=QWZz9GbDVWeFNXaxQWZz9GcDVWeFNXc"),false);
            // Unlike score, a missing elapsed time falls back to 0 rather than NaN.
            elapsedTime = rawJson.optDouble(DeviceSdk.decode("=UmcvN2UlJXd0BXYDtmbpxmYxUmcvN2UlJXd0BXYDtmcpxmY"),0);

        } catch (Exception ignore) {}


    }
}
