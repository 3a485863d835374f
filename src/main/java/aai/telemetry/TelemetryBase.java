/*
 * Holds the session and upload machinery that telemetry monitors share. sessionStart validates a
 * SessionConfig, enables crash capture, replaces a single-thread scheduled executor, runs an init
 * task on it, then schedules a flush task every three seconds and resets the event counter. Event
 * files are listed through Uploader, and uploadPendingFiles sends them in batches of 100 under a
 * per-data-type lock, deleting each batch that was sent. uploadIfNeeded, uploadAsync, uploadFile
 * and sessionFinish do nothing while shouldCloseMonitor returns true. Subclasses supply the
 * headers, the pinning key and the file count that triggers an upload.
 */
package aai.telemetry;

import tasks.BackgroundTask;

import app.dispatch.DispatchRunnable;

import ai.advance.event.DeviceInfoHelper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import lang.StringHelpers;

import device.DeviceHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import storage.EventDataType;
import report.ReportConfig;
import upload.Uploader;
import imaging.JsonUtils;

public abstract class TelemetryBase {

    /**
     * A cached pool starts a new thread whenever none is idle, so tasks submitted by uploadAsync
     * run side by side instead of queuing.
     */
    ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Replaced on each validated sessionStart while the monitor is open and shut down by
     * sessionFinish; once shut down, it rejects new tasks.
     */
    ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
    private ReportConfig currentSession;
    private Context appContext;
    /**
     * Reset to 0 each time sessionStart creates a session on an open monitor.
     */
    AtomicInteger eventCounter = new AtomicInteger(0);
    /**
     * True while uploadPendingFiles runs; uploadIfNeeded(false) does not submit another upload
     * while it is set.
     */
    final AtomicBoolean uploadRunning;

    public TelemetryBase(Context ctx) {
        // Stores the application context of ctx, not ctx itself; with a null ctx the field stays
        // null.
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        }
        uploadRunning = new AtomicBoolean(false);
    }

    public Context getApplicationContext() {
        return appContext;
    }

    public abstract boolean shouldCloseMonitor();

    public abstract void enableCrashCapture();

    public abstract Map getHttpHeaders();

    public abstract boolean isIgnoreCertificateVerify();

    public abstract String getCertPinningPublicKey();

    /**
     * uploadPendingFiles uploads nothing until at least this many event files exist; a value of 0
     * or 1 lets a single file trigger it.
     */
    public abstract int getMinFilesForUploadTrigger();

    /**
     * Gathers app, device and config values and hands them to the native init call in its fixed
     * parameter order. Any Exception is swallowed, and the latch is counted down in finally, so a
     * thread waiting on countDownLatch is released whether or not the call worked.
     */
    public static void sendInitEvent(final TelemetryMonitor self, SessionConfig config, final CountDownLatch countDownLatch) {
        try {
            Context ctx = ((TelemetryBase) self).appContext;
            final DeviceHelper deviceHelper = new DeviceHelper(ctx, false);
            // String.valueOf turns null config fields into the text "null" instead of throwing.
            String appId = String.valueOf(config.appId);
            int type = config.type;
            // A type of 0 is sent as 1 once StringHelpers.typeText turns it into the bizNo text.
            if(type == 0){
                type = 1;
            }
            String bizNo = StringHelpers.typeText(type);
            String userId = String.valueOf(config.userId);
            String packageName = String.valueOf(((TelemetryBase) self).appContext.getPackageName());
            String channelNo = String.valueOf(config.channelNo);
            String model = String.valueOf(config.model);
            String brand = String.valueOf(config.brand);
            int screenWidth = DeviceHelper.getScreenWidth();
            double screenHeight = deviceHelper.getScreenHeight();
            int apiLevel = Build.VERSION.SDK_INT;
            boolean appDebug = config.debug;
            String info1 = String.valueOf(config.info1);
            String info2 = String.valueOf(config.info2);
            String info3 = String.valueOf(config.info3);
            String info4 = String.valueOf(config.info4);
            String sdkClient = JsonUtils.getClientId();
            String clientId = JsonUtils.getClientId();
            String deviceIndex = deviceHelper.getAndroidId();
            // -1 stays as the version code when the package lookup throws, so a failed lookup does
            // not stop the init call.
            int code = -1;
            try {
                code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
            } catch (Exception ignored) {}
            String versionCode = String.valueOf(code);
            String sdkVersion = DeviceInfoHelper.getVersion().toString();
            final String sdkName = "6.0.13";
            final String algoVersion =  "1.4.5";
            AAITelemetryJNI.ooooooooo(appId,bizNo, userId, packageName, channelNo, model, brand, screenWidth, screenHeight, apiLevel, appDebug, info1, info2, info3, info4, sdkClient, clientId,deviceIndex, versionCode, sdkVersion, sdkName, algoVersion);
        } catch (Exception ignored) {} finally {
            countDownLatch.countDown();
        }
    }

    /**
     * Marks uploadRunning, then does nothing more unless Uploader lists at least
     * getMinFilesForUploadTrigger files. The list is read again after the lock is taken, because
     * another uploader may have sent and deleted files in between.
     */
    public static void uploadPendingFiles(final TelemetryBase self) {
        self.uploadRunning.set(true);
        EventDataType dataType = EventDataType.MIXED_EVENT;
        File[] files = Uploader.listFiles(dataType,self.appContext);
        if (files != null && files.length >= self.getMinFilesForUploadTrigger()){
            Map header = self.getHttpHeaders();
            String sslPublicKey = self.getCertPinningPublicKey();

            ConcurrentHashMap<EventDataType, Lock> locks = Uploader.locks;
            Lock lock;
            // Creating the lock while synchronized on the map means two threads racing here share
            // one ReentrantLock for the data type instead of each making their own.
            synchronized (locks){
                lock = Uploader.locks.get(dataType);
                if (lock == null){
                    lock = new ReentrantLock();
                    locks.put(dataType,lock);
                }
            }
            lock.lock();
            try{
                Context ctx = self.appContext;
                File[] currentFiles = Uploader.listFiles(dataType, ctx);
                if (currentFiles == null || currentFiles.length == 0) {
                } else {
                    int i = 0;
                    // upload in batches of 100 files
                    while(i < currentFiles.length){
                        // With 250 files the batches cover indexes 0 to 99, 100 to 199 and 200 to
                        // 249; Math.min keeps the last range inside the array.
                        int batchEnd = i + 100;
                        File[] filesToUpload = Arrays.copyOfRange(currentFiles, i, Math.min(batchEnd, currentFiles.length));
                        i = batchEnd;
                        byte[] fileData = Uploader.readFiles(filesToUpload);
                        // A batch that cannot be read is deleted without an upload; a readable
                        // batch is deleted only when upload returns true, so files from a failed
                        // upload stay for a later attempt.
                        if (fileData == null) {
                            for (File file : filesToUpload){
                                file.delete();
                            }
                        } else {
                            if (Uploader.upload(fileData, dataType.uploadPath, header, sslPublicKey)) {
                                for(File file : filesToUpload){
                                    file.delete();
                                }

                            }
                        }
                    }
                }
            }catch (Exception e){
            }finally {
                // Unlocking in finally frees the lock even when a batch throws; such an exception
                // also ends the remaining batches.
                lock.unlock();
            }
        }
        self.uploadRunning.set(false);
    }

    /**
     * force true always submits an upload; false submits one only when no upload is marked
     * running.
     */
    public void uploadIfNeeded(boolean force) {
        if (shouldCloseMonitor()) {
            return;
        }
        if (force) {
            uploadAsync();
        } else if (!uploadRunning.get()) {
            uploadAsync();
        }
    }

    public final void uploadAsync() {
        if (shouldCloseMonitor()) {
            return;
        }
        // The DispatchRunnable with code 13 and this monitor goes to the cached pool, so the
        // caller returns without waiting.
        executor.submit(new DispatchRunnable(13, this));
    }

    public ReportConfig getCurrentSession() {
        return currentSession;
    }

    public ReportConfig getCurrentSessionCopy() {
        return ReportConfig.copy(currentSession);
    }

    public ReportConfig sessionStart(SessionConfig config) {
        // All five of appId, userId, brand, channelNo and sessionId must be non-empty; otherwise
        // nothing starts, null is returned and any earlier session stays current.
        if (config != null && !TextUtils.isEmpty(config.appId) && !TextUtils.isEmpty(config.userId) && !TextUtils.isEmpty(config.brand) && !TextUtils.isEmpty(config.channelNo) && !TextUtils.isEmpty(config.sessionId)) {
            // Runs before the closed check; enableCrashCapture makes its own shouldCloseMonitor
            // check.
            enableCrashCapture();

            // When closed, a bare session is still created so callers get a non-null ReportConfig,
            // but no init or flush task runs and the counter is not reset.
            if (shouldCloseMonitor()) {
                currentSession = new ReportConfig(config.sessionId);
                return currentSession;
            }

            try {
                // sessionFinish shuts this executor down, so a new session needs a fresh one. A
                // session started without sessionFinish shuts the previous one down here, which
                // stops its periodic flush.
                scheduledExecutor.shutdown();
                scheduledExecutor = Executors.newScheduledThreadPool(1);
                // The wait ends when the latch reaches zero or after 5 seconds, whichever comes
                // first, and the flush is scheduled either way.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final BackgroundTask initTask = new BackgroundTask((TelemetryMonitor) this, config, countDownLatch,9);
                scheduledExecutor.submit(initTask);
                try {
                    countDownLatch.await(5L,TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps the interruption visible to the calling
                    // thread.
                    Thread.currentThread().interrupt();
                }
                final scheduling.FlushTask flushTask = new scheduling.FlushTask(8, (TelemetryMonitor) this);
                // Runs at once and then 3 seconds after each run ends; on this single-thread
                // executor it runs only after the init task.
                scheduledExecutor.scheduleWithFixedDelay(flushTask, 0L, 3L, TimeUnit.SECONDS);
            } catch (Exception ignored) {

            }

            // Set even when the executor setup above threw, because that exception is swallowed.
            currentSession = new ReportConfig(config.sessionId);
            eventCounter.set(0);
            return currentSession;
        }
        return null;
    }

    /**
     * Uploads one file on the calling thread, without the Uploader lock or the file-count
     * threshold, and deletes it only when the upload succeeds; a null file does nothing.
     */
    public void uploadFile(File file) {
        if (shouldCloseMonitor()) {
            return;
        }
        EventDataType dataType = EventDataType.MIXED_EVENT;
        Map header = getHttpHeaders();
        String sslPublicKey = getCertPinningPublicKey();
        if (file != null) {
            try {
                byte[] uploadData = Uploader.readFiles(new File[]{file});
                if (Uploader.upload(uploadData, dataType.uploadPath, header, sslPublicKey)) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks for a last upload, then shuts the scheduled executor down, which stops the periodic
     * flush and rejects new tasks.
     */
    public void sessionFinish() {
        if (shouldCloseMonitor()) {
            return;
        }
        uploadAsync();
        try {
            scheduledExecutor.shutdown();
        } catch (Exception e) {
        }
    }
}
