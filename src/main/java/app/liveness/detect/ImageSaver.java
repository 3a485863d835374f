/*
 * Tracks the best-scoring camera frame for each liveness detection step and saves that step's
 * images through DeviceSdk when the step completes. It also runs face-data uploads off the UI
 * thread. onDetectionResult is the per-frame entry point. It feeds tryReplaceResult, which keeps
 * the highest-scoring frame in pendingResult and counts swaps in replaceCount. When a step
 * completes, it encodes and stores images, hands a FrameRecord to the callback and clears that
 * state. Work leaves the caller's thread through the single-thread executor in submitData and
 * through an ImageSaverWriter thread in startUploadThread. Most actions also queue a ReportData
 * event or string on TelemetryReporter.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import report.ReportConfig;
import report.ReportData;
import http.request.HttpResult;
import liveness.views.CountTask;
import liveness.views.CameraPreviewView;
import imaging.BitmapCodec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ImageSaver extends BaseProcessor {

    private final ImageSaverCallback callback;
    private final CameraPreviewView previewView;
    private final Activity activity;
    private final ReportConfig reportConfig;
    /**
     * Created in the constructor. submitData queues work on it, and release shuts it down, after
     * which submitData only records an event.
     */
    ExecutorService executor;
    /**
     * The frame held for the current step. It is null until the first qualifying frame arrives,
     * and is set back to null after the step's images are saved, in reset and in
     * clearPendingResult.
     */
    private CaptureImage pendingResult = null;
    /**
     * Counts how many times the held frame was swapped for a higher-scoring one in the current
     * step. It is set to 0 on each first frame and after each completed step.
     */
    private int replaceCount = 0;
    /**
     * Volatile because the upload path writes it on a worker thread while isUploading may be read
     * on another thread.
     */
    private volatile boolean uploading;
    /**
     * Volatile for the same reason as uploading. collectBackImage sets it while it sleeps and
     * polls on the calling thread.
     */
    private volatile boolean collectingBackImage;
    /**
     * Set once the first preview JPEG is stored in onDetectionResult, so that image is saved at
     * most once per instance. reset does not clear it.
     */
    private boolean screenshotSaved = false;

    public ImageSaver(Activity activity, CameraPreviewView previewView, ReportConfig reportConfig, ImageSaverCallback callback) {
        super(activity.getApplicationContext());
        this.reportConfig = reportConfig;
        this.callback = callback;
        this.previewView = previewView;
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
    }

    // ===== Accessors for the helper task classes =====

    public static ImageSaverCallback getCallback(ImageSaver saver) {
        return saver.callback;
    }

    public static ReportConfig getReportConfig(ImageSaver saver) {
        return saver.reportConfig;
    }

    /**
     * Static bridge to the private uploadFaceData. It runs on the caller's thread and blocks
     * through any back-image wait and the network request.
     */
    public static void runUpload(ImageSaver saver, JSONObject uploadData) {
        saver.uploadFaceData(uploadData);
    }

    public static ReportData labelPayload(String label, byte[] data) {
        return buildLabelPayload(label, data);
    }

    public static ReportData errorPayload(Pair pair) {
        return buildErrorPayload(pair);
    }

    public static ReportData timingPayload(long startMs, byte[] data) {
        return buildTimingPayload(startMs, data);
    }

    public static ReportData countPayload(int count) {
        return buildCountPayload(count);
    }

    public static ReportData imagePayload(String label, byte[] imageData) {
        return buildImagePayload(label, imageData);
    }

    public static ReportData snapshotPayload(String label, byte[] data) {
        return buildSnapshotPayload(label, data);
    }

    /**
     * Static bridge to the private captureScreenshot, which reads the window's decor view and so
     * belongs on the UI thread.
     */
    public static void runScreenshot(ImageSaver saver, DetectionStep step) {
        saver.captureScreenshot(step);
    }

    public static ReportData codeStagePayload(String code, String stage) {
        return buildCodeStagePayload(code, stage);
    }

    // ===== ReportData builders =====

    private static ReportData buildLabelPayload(String label, byte[] data) {
        // The event name comes from DeviceSdk.decode. byte_count is stored as a long, and data
        // must be non-null or data.length throws.
        String code = String.valueOf(DeviceSdk.decode("=QWZlN2Y1N3X5J3btVWbf9GdfVGajF2YfV2Zh1WaxQWZlN2Y1N3X5J3ctVWcf9GdfVGcjF2YfV2Zh1Wc"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("label", label);
        payload.put("byte_count", (long) data.length);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    /**
     * Same fields as buildLabelPayload, but under a different decoded event name.
     */
    private static ReportData buildImagePayload(String label, byte[] imageData) {
        String code = String.valueOf(DeviceSdk.decode("==AZlZXYz9VZnFWbp9Fdvh2cuVWZyN2cxxAZlZXYz9VZnFWcp9Fdvh2cuVWZyN2c"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("label", label);
        payload.put("byte_count", (long) imageData.length);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildSnapshotPayload(String label, byte[] data) {
        // This decoded name is the same string as in buildLabelPayload, so both builders produce
        // identical events.
        String code = String.valueOf(DeviceSdk.decode("=QWZlN2Y1N3X5J3btVWbf9GdfVGajF2YfV2Zh1WaxQWZlN2Y1N3X5J3ctVWcf9GdfVGcjF2YfV2Zh1Wc"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("label", label);
        payload.put("byte_count", (long) data.length);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildTimingPayload(long startMs, byte[] data) {
        String code = String.valueOf(DeviceSdk.decode("==AZlh2cp5Wam9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGbpVnYxxAZlh2cp5Wcm9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGcpVnY"));
        HashMap<String, Object> payload = new HashMap<>();
        // Elapsed time since startMs, cast to int. For example, a startMs taken 1500 ms earlier
        // gives 1500.
        payload.put("cost_in_milli_seconds", (int) (System.currentTimeMillis() - startMs));
        payload.put("byte_count", (long) data.length);
        // Whatever DeviceSdk.getLastMessage returns at build time, which may be later than the
        // measured work if the payload is built lazily.
        payload.put("message", DeviceSdk.getLastMessage());
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildErrorPayload(Pair<HttpResult, Integer> response) {
        String code = String.valueOf(DeviceSdk.decode("vZmbp9VZz52bwNXZy9FZh9GbwV3XhRXYk9VZjFmZvZmcp9VZz52cwNXZy9FZh9GcwV3XhRXYk9VZjFmZ"));
        HashMap<String, Object> payload = new HashMap<>();
        // Only the HttpResult response body is reported; the Integer half of the pair is ignored.
        // The pair and its first element must be non-null.
        payload.put("message", response.first.response);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildCountPayload(int count) {
        String code = String.valueOf(DeviceSdk.decode("==wcnlmZu92YfFmcl1WYj91ai9FdpF2dxxwcnlmZu92YfFmcl1WYj91ci9FdpF2d"));
        HashMap<String, Object> payload = new HashMap<>();
        // The key is also decoded at build time, and the count is stored as an Integer.
        payload.put(DeviceSdk.decode("=UWbpRFdpF2V4FWbxUWcpRFdpF2V4FWc"), count);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private static ReportData buildCodeStagePayload(String code, String stage) {
        String eventCode = String.valueOf(DeviceSdk.decode("n5WayFGclJHcfFGdhR2XlNWYm9FZlxWahZ2XkF2bsBXdn5WcyFGclJHcfFGdhR2XlNWYm9FZlxWchZ2XkF2csBXd"));
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("code", code);
        payload.put("stage", stage);
        ReportData result = new ReportData();
        result.name = eventCode;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    private ReportData buildFramePayload(DetectionStep step, float oldScore, float newScore, int replacements) {
        // The step's enum name is lowercased with Locale.ENGLISH so the event name does not change
        // with the device locale, then a decoded suffix is appended.
        String code = String.valueOf(step.name().toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("=QWZ0FGZwV3XldWYtl2XxQWZ0FGZwV3XldWYtl2X"));
        HashMap<String, Object> payload = new HashMap<>();
        // oldScore, replacements and newScore are stored under three decoded keys. oldScore is -1
        // for a step's first frame.
        payload.put(DeviceSdk.decode("=UWdsFmVkx2bxUWdsFmVkx2c"), oldScore);
        payload.put(DeviceSdk.decode("=MXZtlGdxMXZtlGd"), replacements);
        payload.put(DeviceSdk.decode("=UWdsFmV3VmbxUWdsFmV3Vmc"), newScore);
        ReportData result = new ReportData();
        result.name = code;
        result.params = payload;
        result.immediate = false;
        return result;
    }

    /**
     * Reads the camera preview view's bitmap, not the window. It scales the bitmap to DeviceSdk's
     * preview max size and JPEG-compresses it at DeviceSdk's preview quality. It returns null when
     * the view has no bitmap.
     */
    public byte[] captureDecorViewImage() {
        Bitmap bitmap = previewView.getBitmap();
        if (bitmap != null) {
            bitmap = BitmapCodec.scale(bitmap, DeviceSdk.getPreviewMaxSize());
            return BitmapCodec.compress(bitmap, Bitmap.CompressFormat.JPEG, DeviceSdk.getPreviewQuality());
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // shutdown still runs tasks that are already queued, but later submitData calls take the
        // isShutdown branch.
        executor.shutdown();
    }

    /**
     * Saves two images in the configured format, each scaled with 600 and compressed at quality
     * 20: the whole window from its drawing cache, then the camera preview if one exists. Any
     * exception goes to reportError instead of propagating.
     */
    private void captureScreenshot(DetectionStep step) {
        try {
            long start = System.currentTimeMillis();
            View view = activity.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // A separate bitmap is made from the cache so the pixels remain usable after the cache
            // is disabled and destroyed just below.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            Bitmap scaled = BitmapCodec.scale(bitmap, 600);
            byte[] data = BitmapCodec.compress(scaled, ConfigReader.getImageFormat(), 20);
            // Recycled once compressed, since only the bytes are kept.
            scaled.recycle();
            // With a step, the name is the step name, a decoded separator and the milliseconds the
            // capture took. For example, a 35 ms capture ends in 35. With no step, a fixed decoded
            // name is used.
            saveFile(data, step == null ? DeviceSdk.decode("==AbsVnbxxAcsVnc") : step.name() + DeviceSdk.decode("==QLxxQL") + (int) (System.currentTimeMillis() - start));
            Bitmap preview = previewView.getBitmap();
            if (preview != null) {
                // Restarted so the preview's elapsed time excludes the window capture.
                start = System.currentTimeMillis();
                Bitmap scaledPreview = BitmapCodec.scale(preview, 600);
                byte[] previewData = BitmapCodec.compress(scaledPreview, ConfigReader.getImageFormat(), 20);
                scaledPreview.recycle();
                // The preview name adds a second decoded part between the separator and the
                // elapsed milliseconds, which keeps it apart from the window image's name.
                saveFile(previewData, step == null ? DeviceSdk.decode("==AbsVnbxxAcsVnc") : step.name() + DeviceSdk.decode("==QLxxQL") + DeviceSdk.decode("=0SZyVHd4VGdx0SZyVHd4VGd") + (int) (System.currentTimeMillis() - start));
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void saveFile(byte[] data, String name) {
        // The last BytesTask argument differs per save path: 0 here, 2 in saveImage and 1 in
        // saveImages.
        TelemetryReporter.getInstance().track(new BytesTask(name, data, 0));
        DeviceSdk.saveScreenshot(data, name);
    }

    public void saveImage(byte[] data, String name) {
        TelemetryReporter.getInstance().track(new BytesTask(name, data, 2));
        // Stores a single image with null companion images and the current time as its timestamp.
        DeviceSdk.storeImages(data, null, null, System.currentTimeMillis(), name);
    }

    public void saveImages(byte[] largeImage, byte[] cameraRatioImage, byte[] smallImage, long timestamp, String name) {
        // The telemetry task carries only the large image's bytes, even when companion images are
        // passed.
        TelemetryReporter.getInstance().track(new BytesTask(name, largeImage, 1));
        DeviceSdk.storeImages(largeImage, cameraRatioImage, smallImage, timestamp, name);
    }
    public void submitData(JSONObject data) {
        TelemetryReporter.getInstance().track(DeviceSdk.decode("=cmbpJXYwVmcw9VY0FGZfV2YhZ2XkF2bsBXdxcmcpJXYwVmcw9VY0FGZfV2YhZ2XkF2csBXd"));
        // When the executor is already shut down, data is dropped and only a distinct event is
        // recorded.
        if (executor.isShutdown()) {
            TelemetryReporter.getInstance().track(DeviceSdk.decode("==gb39GZ0VHaz9lcvRXdjVGel9VY0FGZfV2YhZ2XkF2bsBXdxxgc39GZ0VHcz9lcvRXdjVGel9VY0FGZfV2YhZ2XkF2csBXd"));
        } else {
            try {
                executor.submit(new DispatchRunnable(this, data, 3));
            } catch (Exception ex) {
                // A rejected or failed submission is logged as a warning instead of being thrown
                // to the caller.
                TelemetryReporter.getInstance().warning(ex);
            }
        }
    }

    /**
     * Keeps the higher-scoring frame for the current step. A later frame replaces the held one
     * only if its score is strictly greater, so a tie or a NaN score returns false. For example,
     * holding 0.7, a 0.7 frame is rejected, while a 0.82 frame is kept, raises replaceCount from 0
     * to 1 and reports 0.7 and 0.82.
     */
    private boolean tryReplaceResult(CaptureImage newFrame, CaptureStats stats) {
        float newScore = stats.score;
        float oldScore = -1;
        if (pendingResult == null) {
            pendingResult = newFrame;
            replaceCount = 0;
            // The first frame is reported with oldScore -1 and replaceCount 0.
            postFrameAsync(stats.initStep, oldScore, newScore, stats.rawJson);
        } else {
            oldScore = pendingResult.getStats().score;
            if (!(newScore > oldScore)) {
                return false;
            }

            // The count is bumped before the report is queued, which takes it as it is now.
            replaceCount++;
            postFrameAsync(stats.initStep, oldScore, newScore, stats.rawJson);
            pendingResult = newFrame;
        }
        return true;
    }

    private void postFrameAsync(DetectionStep step, float oldScore, float newScore, JSONObject rawJson) {
        // Without this local, the lambda would read the field when the payload is built, after
        // later frames or a step reset may have changed it.
        int replacements = replaceCount;
        // The payload is built lazily from the captured step, scores and replaceCount, all taken
        // when it is queued.
        TelemetryReporter.getInstance().track(() -> buildFramePayload(step, oldScore, newScore, replacements));
    }

    private void uploadFaceData(JSONObject uploadData) {
        // The report config is copied up front so changes to the shared reportConfig during the
        // request do not affect it.
        ReportConfig config = ReportConfig.copy(reportConfig);
        // Can block for the whole back-image wait budget before anything is sent, so this method
        // must not run on the UI thread.
        collectBackImage();
        uploading = true;
        TelemetryReporter.getInstance().track(DeviceSdk.decode("kVGdyFGdz9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGbpVnYkVGdyFGdz9Vek9mYfR3clVXclJ3XhRXYk9VZjFmZfRGcpVnY"));
        callback.onUploadStarted();
        long start = System.currentTimeMillis();
        // The device's default locale and the JSON text of uploadData go into the post body that
        // DeviceSdk builds.
        byte[] postData = DeviceSdk.buildFacePostData(Locale.getDefault().toString(), uploadData.toString(), "YOUR_16_CHAR_KEY");
        callback.onPostDataBuilt();
        TelemetryReporter.getInstance().track(new TimedBytesTask(postData, start, 1));
        callback.onUploadRequestStarted();
        // Sends synchronously with the copied config. The pair's Integer is later passed as the
        // second argument of onUploadResult.
        Pair<HttpResult, Integer> responsePair = NetworkRequest.sendBytes(TrackingEvent.DETECTION, postData, config);
        TelemetryReporter.getInstance().track(new PairResultTask(responsePair, 3));
        TelemetryReporter.getInstance().track(DeviceSdk.decode("=QWZ0JXY0N3X5J3btVWbf9GdfVmdhN3XlNnbvB3clJ3XhRXYk9VZjFmZxQWZ0JXY0N3X5J3ctVWcf9GdfVmdhN3XlNncvB3clJ3XhRXYk9VZjFmZ"));
        // The response body and the current time reach DeviceSdk.handleResponse before the
        // callback hears the result.
        DeviceSdk.handleResponse(responsePair.first.response, System.currentTimeMillis());
        TelemetryReporter.getInstance().track(DeviceSdk.decode("kVGazlmbpZ2X5J3btVWbf9GdfVmdhN3XlNnbvB3clJ3XhRXYk9VZjFmZkVGczlmcpZ2X5J3ctVWcf9GdfVmdhN3XlNncvB3clJ3XhRXYk9VZjFmZ"));
        // uploading is cleared before onUploadResult so the callback sees the finished state.
        uploading = false;
        callback.onUploadResult(responsePair, responsePair.second);
    }

    /**
     * Each call records the code and stage and then starts a new named ImageSaverWriter thread. It
     * does not wait for or stop earlier threads.
     */
    public void startUploadThread(String code, String stageName, JSONObject uploadData, byte[] imageData, float bestScore) {
        TelemetryReporter.getInstance().track(new PairTask(1, code, stageName));
        Thread uploadThread = new ImageSaverWriter(this, imageData, bestScore, uploadData);
        uploadThread.setName(DeviceSdk.decode("kFWZyhGdfFGdhR2XlNWYm9FZlxWahZ2XkF2bsBXdkFWZyhGdfFGdhR2XlNWYm9FZlxWchZ2XkF2csBXd"));
        uploadThread.start();
    }

    private void requestScreenshot(DetectionStep step) {
        // Nothing is posted unless the SCREENSHOT action is enabled and both activity and
        // previewView are set. If so, a mode-4 DispatchRunnable runs on the UI thread.
        boolean enabled = DeviceSdk.isEnabled(ActionType.SCREENSHOT.name());
        if (enabled && activity != null && previewView != null) {
            activity.runOnUiThread(new DispatchRunnable(this, step, 4));
        }
    }

    public void clearPendingResult() {
        pendingResult = null;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void reset() {
        // Clears DeviceSdk's stored images and the best-frame state. screenshotSaved and the
        // volatile flags are left as they are.
        DeviceSdk.clearImages();
        pendingResult = null;
        replaceCount = 0;
    }

    public boolean isReady() {
        return DeviceSdk.isReady();
    }

    public boolean isCollectingBackImage() {
        return collectingBackImage;
    }

    /**
     * Acts only when eyeBlinkPassed is false and initStep is set, and saves nothing without
     * extraInfo. Frames that also pass silentPassed compete for the held frame. When such a frame
     * completes the step, a screenshot is requested, the held frame's images are stored by step
     * type and the FrameRecord goes to onStepImagesSaved.
     */
    public void onDetectionResult(CaptureImage capture) {
        CaptureStats stats = capture.getStats();
        if (!stats.eyeBlinkPassed) {
            FrameRecord record = new FrameRecord();
            // Read before tryReplaceResult, so the record carries the count from before this
            // frame.
            record.replaceCount = replaceCount;
            DetectionStep step = stats.initStep;
            if (step != null) {
                boolean promoted = false;
                // If the preview has no bitmap, screenshotSaved stays false and a later frame with
                // extraInfo tries again.
                if (stats.extraInfo != null && !screenshotSaved) {
                    byte[] jpeg = captureDecorViewImage();
                    if (jpeg != null) {
                        saveImage(jpeg, DeviceSdk.decode("=U2Zh1WafBnZfR3cylmZxU2Zh1WcfBnZfR3cylmZ"));
                        screenshotSaved = true;
                    }
                }
                if (stats.silentPassed && stats.extraInfo != null) {
                    // After this call pendingResult is non-null whether or not this frame won,
                    // which the encode calls in the switch depend on.
                    promoted = tryReplaceResult(capture, stats);
                    record.frameKept = promoted;
                    record.step = step;
                    if (stats.stepCompleted) {
                        record.stepCompleted = true;
                        requestScreenshot(step);
                        // Steps not listed here save no images but still reach onStepImagesSaved and reset
                        // the held frame.
                        switch (step) {
                            case SILENT_FACE_CAPTURE:
                                // The far image becomes the large image and the 256-scaled
                                // camera-ratio image becomes the camera-ratio image, with no small
                                // image.
                                byte[] small = pendingResult.encode(PictureType.CAMERA_ORIGINAL_RATIO_SCALED_256);
                                byte[] large = pendingResult.encode(PictureType.FAR);
                                saveImages(large, small, null, capture.captureTime, step.name());
                                if (DeviceSdk.isEnabled(ActionType.COLLECT_PREVIEW_IMAGE.name())) saveImage(captureDecorViewImage(), DeviceSdk.decode("==AU05WZsl2cxxAU05WZsl2c"));
                                if (DeviceSdk.isMinResolutionConfigured()) {
                                    // An original-resolution copy is saved only when a minimum
                                    // resolution is configured and encode returns bytes.
                                    byte[] originalSilent = pendingResult.encode(PictureType.ORIGINAL_RESOLUTION_SILENT);
                                    if (originalSilent != null)
                                        saveImage(originalSilent, DeviceSdk.decode("05WZsl2cfxWYul2ZpJ3b05WZsl2cfxWYul2ZpJ3c"));
                                }
                                break;
                            // The three motion steps share one branch that stores only the near
                            // image.
                            case MOTION_DETECTION_EYE_BLINK:
                            case MOTION_DETECTION_MOUTH_OPEN:
                            case MOTION_DETECTION_POS_YAW:
                                saveImages(pendingResult.encode(PictureType.NEAR), null, null, capture.captureTime, step.name());
                                break;
                            case NEAR_FACE_CAPTURE:
                                saveImages(pendingResult.encode(PictureType.NEAR), null, null, capture.captureTime, step.name());
                                if (DeviceSdk.isEnabled(ActionType.COLLECT_PREVIEW_IMAGE.name())) saveImage(captureDecorViewImage(), DeviceSdk.decode("=AlchVmbxAlchVmc"));
                                if (DeviceSdk.isMinResolutionConfigured()) {
                                    byte[] originalNear = pendingResult.encode(PictureType.ORIGINAL_RESOLUTION_NEAR);
                                    if (originalNear != null)
                                        saveImage(originalNear, DeviceSdk.decode("==gchVmbfxWYul2ZpJ3bxxgchVmcfxWYul2ZpJ3c"));
                                }
                                break;
                            case DISTANT_FACE_CAPTURE:
                                // encodePair supplies the large image at index 0 and the small
                                // image at index 1. The 256-scaled camera-ratio image goes between
                                // them in saveImages.
                                byte[][] farImages = pendingResult.encodePair();
                                byte[] smallFar = pendingResult.encode(PictureType.CAMERA_ORIGINAL_RATIO_SCALED_256);
                                saveImages(farImages[0], smallFar, farImages[1], capture.captureTime, step.name());
                                if (DeviceSdk.isEnabled(ActionType.COLLECT_PREVIEW_IMAGE.name())) saveImage(captureDecorViewImage(), DeviceSdk.decode("=AFdzlGZxAFdzlGZ"));
                                if (DeviceSdk.isMinResolutionConfigured()) {
                                    byte[] originalFar = pendingResult.encode(PictureType.ORIGINAL_RESOLUTION_FAR);
                                    if (originalFar != null)
                                        saveImage(originalFar, DeviceSdk.decode("yFmZfxWYul2ZpJ3byFmZfxWYul2ZpJ3c"));
                                }
                                break;
                        }
                        // Set before pendingResult is cleared below, so the callback still
                        // receives the held frame.
                        record.frame = pendingResult;
                        callback.onStepImagesSaved(record);
                        // Clearing the count and frame after onStepImagesSaved starts the next step from an
                        // empty best-frame state.
                        replaceCount = 0;
                        pendingResult = null;
                    }
                }
            }
        }
    }

    public void collectBackImage() {
        // Returns immediately, without touching the flag or the callback, unless the
        // after-detection back-image action is enabled.
        if (!DeviceSdk.isEnabled(ActionType.COLLECT_AFTER_DETECTION_BACK_IMAGE.name())) {
            return;
        }


        // Set before onBackImageCollectStarted so anything the callback checks sees the collection as in progress.
        collectingBackImage = true;
        callback.onBackImageCollectStarted();
        long start = System.currentTimeMillis();
        int waitMs = DeviceSdk.getBackImageWaitMs();
        // One check per 100 ms with integer division. For example, waitMs 450 gives (450 + 100) /
        // 100 = 5 checks, about 500 ms at most, and waitMs 0 still gives one check.
        int iterations = (waitMs + 100) / 100;
        TelemetryReporter.getInstance().track(new CountTask(waitMs, 3));
        // Poll every 100 ms until the back camera image exists or the wait budget runs out
        int i = 0;
        while (i < iterations && !DeviceSdk.isAfterDetectionBackCameraImageExists()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                // An interrupted sleep goes to reportError, and polling carries on with the next
                // count.
                reportError(e);
            }
            i++;
        }


        // Cleared before onBackImageCollected, as it was set before the start callback, so the
        // callback sees collection finished. The reported value is the real elapsed milliseconds.
        collectingBackImage = false;
        callback.onBackImageCollected((int) (System.currentTimeMillis() - start));
    }
}
