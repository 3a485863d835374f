/*
 * Sends the results of a capture session off the calling thread. submitUploads returns at once in
 * on-premise mode. Otherwise it tracks a summary event and hands up to two tasks to a shared
 * cached thread pool. One task sends the SDK's tracking images as text. The other reads the cached
 * video file, encrypts it and sends it as bytes. Each task tracks a start event and a finish event
 * with size, result code and cost, and each swallows its own failures.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import aai.liveness.http.entity.ResultEntity;

import android.content.Context;
import android.util.Pair;

import lang.StringHelpers;

import http.request.HttpResult;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import report.ReportData;
import imaging.JsonUtils;

public class UploadEvents {
    /**
     * A cached pool creates threads on demand, so the image and video tasks can run at the same
     * time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    static class VideoUploadTask implements Runnable {
        final Context context;

        final report.ReportConfig config;

        @Override
        public void run() {
            Pair<HttpResult, Integer> response;
            // Any exception ends the task silently. An exception before the upload also means no
            // finish event is tracked.
            try {
                // loadCachedFile may delete the file after reading it. Without retention, a second
                // run of this task finds nothing and does nothing.
                final byte[] video = UploadEvents.loadCachedFile(context);
                if (video != null) {
                    TelemetryReporter.getInstance().track(() -> getStartEvent(video), config);
                    // The second argument is an empty string on success; otherwise it is the error
                    // code as text, so code 3 becomes "3".
                    byte[] encrypted = DeviceSdk.encrypt(video, CaptureResults.isSuccess() ? "" : String.valueOf(CaptureResults.getErrorCode()), "YOUR_UPLOAD_KEY");
                    // When encryption returns null, both the upload and the finish event are
                    // skipped.
                    if (encrypted != null) {
                        // The Integer in the returned pair is what buildFinishEvent reports as
                        // cost_in_milli_seconds.
                        response = NetworkRequest.sendBytes(TrackingEvent.UPLOAD_VIDEO, encrypted, config);
                        final ResultEntity entity = JsonUtils.parseResult(response.first.response);
                        TelemetryReporter.getInstance().track(() -> getFinishEvent(entity, response, video), config);
                    }
                }
            } catch (Exception e) {
            }
        }

        public static ReportData getStartEvent(final byte[] video) {
            return buildStartEvent(video);
        }

        public static ReportData getFinishEvent(
                final ResultEntity result,
                final Pair<HttpResult, Integer> response,
                final byte[] video
        )
        {
            return buildFinishEvent(result, response, video);
        }

        /**
         * byte_count is the length of the unencrypted video as read from disk, so a 2000000-byte
         * file reports 2000000.
         */
        private static ReportData buildStartEvent(final byte[] video) {
            final String eventName = String.valueOf(LivenessEvent.video_upload_started);

            final HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("byte_count", Long.valueOf((long)video.length));

            final ReportData event = new ReportData();
            event.name = eventName;
            event.params = attrs;
            event.immediate = true;

            return event;
        }

        private static ReportData buildFinishEvent(
                final ResultEntity result,
                final Pair<HttpResult, Integer> response,
                final byte[] video
        )
        {
            final String eventName = String.valueOf(LivenessEvent.video_upload_finished);

            final HashMap<String, Object> attrs = new HashMap<>();
            // A successful result reports "SUCCESS". A failed one reports its requestId instead,
            // so that id can be used to find the failed request.
            attrs.put("code", result.success ? "SUCCESS" : result.requestId);
            attrs.put("cost_in_milli_seconds", Integer.valueOf(response.second));
            attrs.put("byte_count", Long.valueOf((long)video.length));

            final ReportData event = new ReportData();
            event.name = eventName;
            event.params = attrs;
            event.immediate = true;

            return event;
        }

        public VideoUploadTask(final Context context, final report.ReportConfig config) {
            this.context = context;
            this.config = config;
        }
    }

    static class TrackingImageUploadTask implements Runnable {
        final report.ReportConfig config;

        @Override
        public void run() {
            try {
                // All tracking images arrive as a single string. When it is null, neither the
                // upload nor any event happens.
                final String images = DeviceSdk.getTrackingImages();

                if (images != null) {
                    TelemetryReporter.getInstance().track(() -> getStartEvent(images), config);

                    final Pair<HttpResult, Integer> response = NetworkRequest.sendText(
                            TrackingEvent.EVENT_TRACKING_UPLOAD_IMAGE,
                            images,
                            config
                    );
                    final ResultEntity entity = JsonUtils.parseResult(response.first.response);

                    TelemetryReporter.getInstance().track(() -> getFinishEvent(entity, images, response), config);
                }
            } catch (Exception e) {
            }
        }

        public static ReportData getStartEvent(final String image) {
            return buildStartEvent(image);
        }

        public static ReportData getFinishEvent(
                final ResultEntity result,
                final String image,
                final Pair<HttpResult, Integer> response
        )
        {
            return buildFinishEvent(result, image, response);
        }

        private static ReportData buildStartEvent(final String image) {
            final String eventName = String.valueOf(LivenessEvent.tracking_images_upload_started);

            final HashMap<String, Object> attrs = new HashMap<>();
            // Here byte_count is the string's char count, not its encoded byte size. For example,
            // "é" counts as 1, although it takes 2 bytes in UTF-8.
            attrs.put("byte_count", Long.valueOf(image.length()));

            final ReportData event = new ReportData();
            event.name = eventName;
            event.params = attrs;
            event.immediate = true;

            return event;
        }

        private static ReportData buildFinishEvent(
                final ResultEntity result,
                final String image,
                final Pair<HttpResult, Integer> response
        )
        {
            final String eventName = String.valueOf(LivenessEvent.tracking_images_upload_finished);

            final HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("code", result.success ? "SUCCESS" : result.requestId);
            attrs.put("byte_count", Long.valueOf(image.length()));
            attrs.put("cost_in_milli_seconds", Integer.valueOf(response.second));

            final ReportData event = new ReportData();
            event.name = eventName;
            event.params = attrs;
            event.immediate = true;

            return event;
        }

        public TrackingImageUploadTask(final report.ReportConfig config) {
            this.config = config;
        }
    }

    /**
     * The summary event is built with immediate set to false, unlike the upload events. It reports
     * the label, whether image tracking is on, and whether a cached video file exists when the
     * event is built.
     */
    private static ReportData buildEvent(Context context) {
        String eventName = String.valueOf(DeviceSdk.decodeString("=QWZ0JXY0N3XkF2bsBXdfNXZslmZfdmbpt2YhJHdxQWZ0JXY0N3XkF2csBXdfNXZslmZfdmcpt2YhJHd"));
        ReportData event = new ReportData();
        HashMap<String, Object> map = new HashMap<>();
        map.put("label", DeviceSdk.getLabel());
        map.put(DeviceSdk.decodeString("zR3cphXZfV2Zh1Wafdmbpt2YhJHdzR3cphXZfV2Zh1Wcfdmcpt2YhJHd"), DeviceSdk.isImageTrackingEnabled());
        map.put(DeviceSdk.decodeString("zR3cphXZf9WZklmdfdmbpt2YhJHdzR3cphXZf9WZklmdfdmcpt2YhJHd"), hasCachedFile(context));
        event.name = eventName;
        event.params = map;
        event.immediate = false;
        return event;
    }

    /**
     * Builds the same path as loadCachedFile: the files directory, a separator, then the SDK's
     * file name. A null context or name, or any exception, gives false.
     */
    public static boolean hasCachedFile(Context context) {
        try {
            String fileName = DeviceSdk.getVideoFileName();
            if (context != null && fileName != null) {
                String filePath = context.getFilesDir() + File.separator + fileName;
                File file = new File(filePath);
                return file.exists();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the whole file into one buffer sized by available(). It returns null when the context
     * or name is null or the file does not exist.
     */
    public static byte[] loadCachedFile(Context context) {
        String fileName = DeviceSdk.getVideoFileName();
        if (context != null && fileName != null) {
            String filePath = StringHelpers.appendParts(new StringBuilder().append(context.getFilesDir()), File.separator, fileName);
            File file = new File(filePath);
            byte[] data = null;
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    data = new byte[fis.available()];
                    fis.read(data);
                } catch (Exception exception) {
                    // A read failure still falls through to the deletion below, so the file is
                    // lost and null is returned.
                    data = null;
                }

                // The file is removed after reading unless retention is configured.
                try {
                    // A retention of 0 or less deletes the file, while 3 keeps it. If getConfig
                    // throws, the file is kept.
                    if (!(ConfigHolder.getConfig().videoRetention > 0)) {
                        file.delete();
                    }
                } catch (Exception exception) {
                }
                return data;
            }
        }
        return null;
    }

    public static void submitUploads(final Context context, final report.ReportConfig reportConfig) {
        // In on-premise mode nothing is tracked and no task is submitted.
        if (DeviceSdk.isOnPremiseMode()) {
            return;
        }

        // The summary is queued before any upload is submitted, using the track overload without a
        // report config.
        TelemetryReporter.getInstance().track(() -> getEvent(context));

        // The image and video checks are independent, so either task, both or neither may run.
        if (DeviceSdk.isImageTrackingEnabled()) {
            executor.submit(new TrackingImageUploadTask(reportConfig));
        }

        if (DeviceSdk.isFeatureEnabled(ActionType.UPLOAD_VIDEO.name())) {
            executor.submit(new VideoUploadTask(context, reportConfig));
        }
    }

    public static ReportData getEvent(Context context) {
        return buildEvent(context);
    }

    private UploadEvents() {
    }
}
