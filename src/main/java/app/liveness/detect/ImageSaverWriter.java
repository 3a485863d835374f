/*
 * Runs one face-data upload on its own thread for ImageSaver.startUploadThread. run records an
 * outcome event with the best score and saves the image if bytes were given. It then builds the
 * post body through DeviceSdk, notifies the owner's callback and sends the body with a copy of the
 * owner's report config, recording timing, response and progress events. It does not wait for a
 * back image, change the owner's uploading flag or call onUploadResult.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import report.ReportConfig;
import report.ReportData;
import http.request.HttpResult;

import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

class ImageSaverWriter extends Thread {
    final ImageSaver owner;
    final byte[] imageData;
    final float bestScore;
    final JSONObject uploadData;

    public ImageSaverWriter(ImageSaver owner, byte[] imageData, float bestScore, JSONObject uploadData) {
        this.owner = owner;
        this.imageData = imageData;
        this.bestScore = bestScore;
        this.uploadData = uploadData;
    }

    private static ReportData buildUploadPayload(byte[] imageData, float bestScore) {
        String code = String.valueOf(DeviceSdk.decode("vZmbp9VZnFWbp9VZnRWZvZmcp9VZnFWcp9VZnRWZ"));
        HashMap<String, Object> payload = new HashMap<>();
        // The code is SUCCESS whenever image bytes are present, otherwise a decoded code. The best
        // score is stored under the label key.
        payload.put("code", imageData != null ? "SUCCESS" : DeviceSdk.decode("==QRHFUTJ9VRHRURf9kTxxQRHFUTJ9VRHRURf9kT"));
        payload.put("label", bestScore);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildErrorPayload(Pair<HttpResult, Integer> response) {
        String code = String.valueOf(DeviceSdk.decode("==wbm5WafV2cu9GczVmcfRWYvxGc19VY0FGZfV2YhZ2XkVGbpFmZxxwcm5WcfV2cu9GczVmcfRWYvxGc19VY0FGZfV2YhZ2XkVGcpFmZ"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("message", response.first.response);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildTimingPayload(long startMs, byte[] data) {
        String code = String.valueOf(DeviceSdk.decode("==AZlh2cp5Wam9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGbpVnYxxAZlh2cp5Wcm9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGcpVnY"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("cost_in_milli_seconds", (int) (System.currentTimeMillis() - startMs));
        payload.put("byte_count", (long) data.length);
        payload.put("message", DeviceSdk.getLastMessage());
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor.
        super.run();
        // Built lazily, but imageData and bestScore are final fields, so the reported values
        // cannot change before the build.
        TelemetryReporter.getInstance().track(() -> buildUploadPayload(imageData, bestScore));
        if (imageData != null) {
            owner.saveImage(imageData, DeviceSdk.decode("==QZnFWbp9VZnRWZxxQZnFWcp9VZnRWZ"));
        }
        // Copied so the send and the config-scoped events are unaffected by later changes to the
        // owner's shared config.
        ReportConfig config = ReportConfig.copy(ImageSaver.getReportConfig(owner));
        TelemetryReporter.getInstance().track(DeviceSdk.decode("==AZlRnchR3cflHZvJ2X0NXZ1FXZy9VY0FGZfV2YhZ2XkVGbpFmZfRGbpVnYxxAZlRnchR3cflHZvJ2X0NXZ1FXZy9VY0FGZfV2YhZ2XkVGcpFmZfRGcpVnY"));
        long start = System.currentTimeMillis();
        // The current time, the default locale and the JSON text of uploadData go into the body
        // built by DeviceSdk.
        byte[] postData = DeviceSdk.buildFailedFailedFacePostData(Locale.getDefault().toString(), uploadData.toString(), System.currentTimeMillis(), "YOUR_16_CHAR_KEY");
        // onPostDataBuilt is called before the request, so it fires even if the post later fails.
        ImageSaver.getCallback(owner).onPostDataBuilt();
        TelemetryReporter.getInstance().track(new TimedBytesTask(postData, start, 0), config);
        TelemetryReporter.getInstance().track(DeviceSdk.decode("==AZlRnchR3cfFGdhR2XlNWYm9FZlxWahZ2XkF2bsBXdxxAZlRnchR3cfFGdhR2XlNWYm9FZlxWchZ2XkF2csBXd"), config);
        Pair<HttpResult, Integer> result = NetworkRequest.sendBytes(TrackingEvent.LIVENESS_DATA, postData, config);
        // The response is reported by the PairResultTask without the copied config, unlike the two
        // events before the send.
        TelemetryReporter.getInstance().track(new PairResultTask(result, 2));
        TelemetryReporter.getInstance().track(DeviceSdk.decode("=QWZoNXaulmZfFGdhR2XlNWYm9FZlxWahZ2XkF2bsBXdxQWZoNXculmZfFGdhR2XlNWYm9FZlxWchZ2XkF2csBXd"), config);
    }

    /**
     * Static bridges for other classes to the private builders. pairPayload needs a non-null pair
     * with a non-null first element.
     */
    public static ReportData pairPayload(Pair response) {
        return buildErrorPayload(response);
    }

    public static ReportData timedPayload(long startMs, byte[] data) {
        return buildTimingPayload(startMs, data);
    }
}
