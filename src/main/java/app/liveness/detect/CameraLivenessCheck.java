/*
 * Runs a camera check in two stages. checkEnvironment runs on the caller's thread: it checks the
 * camera id, whether the native library is loaded and whether camera info can be read, records any
 * error code in CaptureResults and returns a ResultEntity. startWorker then hands the remaining
 * work to a LivenessCheckThread. That thread reaches this object's private fields only through the
 * static accessors at the end of the class, and it sets running and succeeded, which callers read
 * through isRunning and isSucceeded.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import aai.liveness.http.entity.ResultEntity;

import android.content.Context;
import android.hardware.Camera;

import report.ReportConfig;

public class CameraLivenessCheck extends BaseProcessor {

    private final Context context2;
    private final int cameraId;
    private final ReportConfig config;
    private final ProcessListener listener;

    /**
     * volatile because the worker thread writes it while other threads read it through isRunning.
     */
    private volatile boolean running;
    /**
     * Set only when the worker reports its result, and false until then.
     */
    private boolean succeeded = false;

    public CameraLivenessCheck(final Context context, final ReportConfig config,
            final int cameraId, final ProcessListener listener) {
        super(context);
        this.context2 = context;
        this.cameraId = cameraId;
        this.config = ReportConfig.copy(config);
        this.listener = listener;
    }

    /**
     * 检查环境 / Check environment
     */
    public ResultEntity checkEnvironment() {
        final ResultEntity resultEntity = new ResultEntity();
        // A cameraId of -1 fails at once with CAMERA_OPEN_FAILED, without checking the library or
        // querying camera info.
        if (this.cameraId == -1) {
            final LivenessErrorCode errorCode = LivenessErrorCode.CAMERA_OPEN_FAILED;
            CaptureResults.setErrorCode(errorCode);
            resultEntity.success = false;
            resultEntity.token = errorCode.name();
            resultEntity.requestId = DeviceSdk.decode("y9mcyVGIhJXZtF2Qy9mcyVGIhJXZtF2Q");
            return resultEntity;
        }
        final boolean loadJniLibrary = DeviceSdk.isLibraryLoaded();
        // The camera info is queried for LivenessSdk.getCameraId(), not this.cameraId. Both checks
        // are evaluated before either is tested, so a failed library load takes precedence over
        // missing camera info, but the query error has already gone to reportError.
        final boolean hasCameraInfo = this.queryCameraInfo(LivenessSdk.getCameraId()) != null;
        if (!loadJniLibrary) {
            final LivenessErrorCode errorCode2 = LivenessErrorCode.LOAD_JNI_FAILED;
            CaptureResults.setErrorCode(errorCode2);
            resultEntity.success = false;
            resultEntity.token = errorCode2.name();
            resultEntity.requestId = DeviceSdk.decode("=Q3cphXZgMXagUGbpZGIvNnLgUGa0ByajVGajBSZzFWZsBHLkVGbpFmZgkmbqBCZh9GTxQ3cphXZgMXcgUGcpZGIvNnLgUGc0BycjVGcjBSZzFWZsBHLkVGcpFmZgkmcqBCZh9GT");
            return resultEntity;
        }
        // Only the success path fills token and requestId from fixed encoded strings; every
        // failure path puts the error code name in token.
        if (hasCameraInfo) {
            resultEntity.token = DeviceSdk.decode("==wUTV0QDV1UxxwUTV0QDV1U");
            resultEntity.requestId = DeviceSdk.decode("==wczV2YjV3cxxwczV2YjV3c");
            resultEntity.success = true;
            return resultEntity;
        }
        final LivenessErrorCode errorCode3 = LivenessErrorCode.CAMERA_OPEN_FAILED;
        CaptureResults.setErrorCode(errorCode3);
        resultEntity.success = false;
        resultEntity.token = errorCode3.name();
        resultEntity.requestId = DeviceSdk.decode("=4SYyVWbhNGIlhGdgs2Ylh2YgU2chVGbwxCZlxWahZGIvZmbpBSYyVWbhNGI0V2Rx4SYyVWchNGIlhGdgs2Ylh2YgU2chVGcwxCZlxWchZGIvZmcpBSYyVWchNGI0V2R");
        return resultEntity;
    }

    /**
     * Returns null instead of throwing when Camera.getCameraInfo fails, after passing the
     * exception to reportError; checkEnvironment treats null as the camera being unavailable.
     */
    private Camera.CameraInfo queryCameraInfo(final int id) {
        try {
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(id, cameraInfo);
            return cameraInfo;
        } catch (final Exception e) {
            this.reportError(e);
            return null;
        }
    }

    /**
     * 启动工作线程 / Start worker thread
     */
    public void startWorker() {
        // Each call starts a new thread. running is set by the thread itself, not here, so
        // isRunning can still be false just after this returns.
        final Thread thread = new LivenessCheckThread(this);
        thread.setName(DeviceSdk.decode("=QWYlJHaUR3clVXclJFa0VXQxQWYlJHcUR3clVXclJFc0VXQ"));
        thread.start();
    }

    /**
     * 是否运行中 / Check if running
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * 是否成功 / Check if succeeded
     */
    public boolean isSucceeded() {
        return this.succeeded;
    }

    /**
     * The static accessors give LivenessCheckThread access to the private fields; the two setters
     * return the value they assign.
     */
    public static Context contextOf(final CameraLivenessCheck cameraLivenessCheck) {
        return cameraLivenessCheck.context2;
    }

    public static boolean setRunning(final CameraLivenessCheck cameraLivenessCheck, final boolean running) {
        return cameraLivenessCheck.running = running;
    }

    public static ReportConfig configOf(final CameraLivenessCheck cameraLivenessCheck) {
        return cameraLivenessCheck.config;
    }

    public static boolean setSucceeded(final CameraLivenessCheck cameraLivenessCheck, final boolean succeeded) {
        return cameraLivenessCheck.succeeded = succeeded;
    }

    public static ProcessListener listenerOf(final CameraLivenessCheck cameraLivenessCheck) {
        return cameraLivenessCheck.listener;
    }
}
