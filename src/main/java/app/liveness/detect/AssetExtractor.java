/*
 * Copies a fixed set of model files from the APK assets into a folder under the app's internal
 * files directory. Each file is checked against an expected MD5 taken from the last segment of its
 * mapped resource path, and a network request is the fallback when the copied file does not match.
 * startCopying submits one AssetCopyTask per map entry to a thread pool. The tasks share
 * successCount, doneCount and completed, so that the task finishing last fires a single outcome:
 * onBegin if every file verified, reportModelError otherwise. finishCopying is a separate step
 * that verifies the whole target directory and reports the result through onUpload.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import report.ReportData;
import report.ReportConfig;
import format.ExceptionFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 资产文件解压器 - 管理本地模型文件的复制和校验
 *
 * <p>核心功能：
 * <ul>
 *   <li>从APK资产目录复制模型文件到内部存储</li>
 *   <li>哈希校验确保文件完整性</li>
 *   <li>多线程并发处理</li>
 *   <li>复制后仍校验失败的文件重新请求</li>
 *   <li>全部文件就绪后回调通知</li>
 * </ul>
 *
 * @see BaseProcessor 基础处理器基类
 */
public class AssetExtractor extends BaseProcessor {

    /**
     * 构造函数
     * @param context Android上下文
     * @param config 请求配置对象
     * @param callback 完成事件回调
     */
    public AssetExtractor(Context context, ReportConfig config, UploadListener callback) {
        super(context);
        this.config = config;
        this.reporter = callback;
        // targetDir ends with a separator, because run builds each file path as targetDir +
        // assetDir + separator + fileName.
        this.targetDir = context.getFilesDir().getAbsolutePath() + File.separator + DeviceSdk.decode("pFWYpFWY") + File.separator;
        this.assetDir = DeviceSdk.decode("sVGZv1WLzNXZuVmdpxWLpFWYsVGZv1WLzNXZuVmdpxWLpFWY");
        // The map is built once here and never changes afterwards. Its size is both the number of
        // tasks startCopying submits and the total that checkAllDone counts towards.
        this.assetMap = buildAssetMap();
    }

    /**
     * Reports code -11 with the time elapsed since startCopying set startTime, so it is only
     * meaningful after startCopying has run. checkAllDone calls it once when at least one file
     * failed every stage.
     */
    private void reportModelError() {
        reporter.onUpload(-11, System.currentTimeMillis() - startTime, false, LivenessErrorCode.MODEL_ERROR.name(), DeviceSdk.decode("==gLlRXZsBXbvNmbpBycpBSZslmZgwWZk9WTxxgLlRXZsBXcvNmcpBycpBSZslmZgwWZk9WT"), DeviceSdk.decode("lRXZsBXbvNmbp9VZslmZfxWZk9WblRXZsBXcvNmcp9VZslmZfxWZk9Wc"));
    }

    // 请求配置
    private final ReportConfig config;
    // 结果回调
    private final UploadListener reporter;
    // 任务线程池
    ExecutorService executor;

    // 资产文件存储的子目录路径
    private final String assetDir;
    // 应用内部存储根目录下的目标目录
    private final String targetDir;


    /** 文件名 → 资源路径(最后一段为期望的文件哈希) */
    private final Map<String, String> assetMap;

    /**
     * 构建文件名到资源路径的映射
     */
    private Map<String, String> buildAssetMap() {
        // Keys are target file names and values are resource paths whose final segment carries the
        // expected hash read by lastSegment. Being a HashMap, iteration order is unspecified, so
        // tasks are submitted in no fixed order. A repeated key would replace the earlier entry
        // and lower the count checkAllDone waits for.
        HashMap<String, String> map = new HashMap<>();
        map.put(DeviceSdk.decode("l5ibpJmL2EzXllXZl5icpJmL2EzXllXZ"), DeviceSdk.decode("==wYxADOiRGZiNGNihjY5IGZxAzN4AjY2Y2YmVzY1M2YlFSZu4Wai5iNx8VZ5V2Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxxwYxADOiRGZiNGNihjY5IGZxAzN4AjY2Y2YmVzY1M2YlFSZu4Wci5iNx8VZ5V2Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("tFmchBnL2EzXllXZtFmchBnL2EzXllXZ"), DeviceSdk.decode("==AOyMzN1EGM4cjY5UWOmZDZjdDZ5kDNwUTZzgDN0czNhFSbhJXYw5iNx8VZ5V2Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxxAOyMzN1EGM4cjY5UWOmZDZjdDZ5kDNwUTZzgDN0czNhFSchJXYw5iNx8VZ5V2Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("==QZu0WZt5ibpJmLmxWYo5COuEjdtsGZz91ayFWbk5WYs9VZjFmZxxQZu0WZt5icpJmLmxWYo5COuEjdtsGZz91cyFWck5WYs9VZjFmZ"), DeviceSdk.decode("=ETZzQjNhBTNyU2MmNGO1cjNllDMzEmMlJ2NhR2N3UTMhUmLtVWbu4Wai5iZsFGaugjLxYXLrR2cftmch1GZuFGbfV2YhZ2Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxETZzQjNhBTNyU2MmNGO1cjNllDMzEmMlJ2NhR2N3UTMhUmLtVWcu4Wci5iZsFGcugjLxYXLrR2cftmch1GZuFGcfV2YhZ2Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("l5Sbl1mLtFmchBnLmxWYo5COuEjdtsGZz91ayFWbk5WYs9VZjFmZl5Scl1mLtFmchBnLmxWYo5COuEjdtsGZz91cyFWck5WYs9VZjFmZ"), DeviceSdk.decode("==gN0EmM3MDZkdjMhFWO3UjN5kDMxEmMwImZzEWZyQGZ5ESZu0WZt5SbhJXYw5iZsFGaugjLxYXLrR2cftmch1GZuFGbfV2YhZ2Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxxgN0EmM3MDZkdjMhFWO3UjN5kDMxEmMwImZzEWZyQGZ5ESZu0WZt5SchJXYw5iZsFGcugjLxYXLrR2cftmch1GZuFGcfV2YhZ2Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));

        map.put(DeviceSdk.decode("=UmLulmYuYTMfhGd19WbxUmLulmYuYTMfhGd19Wc"), DeviceSdk.decode("2ATMwYjZiBDNxMGZyUTZ1kjZjVjMwUjN4IWYjRzN0ITIl5ibpJmL2EzXoRXdv12Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHa2ATMwYjZiBDNxMGZyUTZ1kjZjVjMwUjN4IWYjRzN0ITIl5icpJmL2EzXoRXdv12Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("=0WYyFGcuYTMfhGd19Wbx0WYyFGcuYTMfhGd19Wc"), DeviceSdk.decode("4IzM3UTYwgzNilTZ5YmNkN2NklTO0ATNlNDO0QzN3EWItFmchBnL2EzXoRXdv12Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHa4IzM3UTYwgzNilTZ5YmNkN2NklTO0ATNlNDO0QzN3EWItFmchBnL2EzXoRXdv12Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));

        map.put(DeviceSdk.decode("l5ibpJmLjN2bl5icpJmLjN2c"), DeviceSdk.decode("==gZwM2MyMTN5MjM5QTZhhzN1YGOmV2NyADM1UTYlNDZjFSZu4Wai5yYj92Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxxgZwM2MyMTN5MjM5QTZhhzN1YGOmV2NyADM1UTYlNDZjFSZu4Wci5yYj92Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("==Qbl1mLtFmchBnLjN2bxxQcl1mLtFmchBnLjN2c"), DeviceSdk.decode("=EWO1cjZ1QWNxUTOjRDN4UGM0QDZjZmN0ImZwcTOzYDMh0WZt5SbhJXYw5yYj92Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxEWO1cjZ1QWNxUTOjRDN4UGM0QDZjZmN0ImZwcTOzYDMh0WZt5SchJXYw5yYj92Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));

        map.put(DeviceSdk.decode("==QZu0WZt5ibpJmLxM2X0EjLxYXLu9Wa0NWZ0VGZfV2YhZ2XrR2cxxQZu0WZt5icpJmLxM2X0EjLxYXLu9Wc0NWZ0VGZfV2YhZ2XrR2c"), DeviceSdk.decode("=MjYlFDMilDN4cjMzkzM5QjYiRGMkZWM4czNlJzM5cjNhUmLtVWbu4Wai5SMj9FNx4SM21ibvlGdjVGdlR2XlNWYm91akN3Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxMjYlFDMilDN4cjMzkzM5QjYiRGMkZWM4czNlJzM5cjNhUmLtVWcu4Wci5SMj9FNx4SM21icvlGdjVGdlR2XlNWYm91ckN3Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("l5Sbl1mLtFmchBnLxM2X0EjLxYXLu9Wa0NWZ0VGZfV2YhZ2XrR2cl5Scl1mLtFmchBnLxM2X0EjLxYXLu9Wc0NWZ0VGZfV2YhZ2XrR2c"), DeviceSdk.decode("==wNkRmYzITY2EDM1gjN2AzY1MDO3QTMyIjN2ATOjRGNlFSZu0WZt5SbhJXYw5SMj9FNx4SM21ibvlGdjVGdlR2XlNWYm91akN3Lw4CMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxxwNkRmYzITY2EDM1gjN2AzY1MDO3QTMyIjN2ATOjRGNlFSZu0WZt5SchJXYw5SMj9FNx4SM21icvlGdjVGdlR2XlNWYm91ckN3Lw4CMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));

        map.put(DeviceSdk.decode("=UmLtVWbu4Wai5iZsFGauAjLxYXLrR2cfFWcp9VZjFmZxUmLtVWcu4Wci5iZsFGcuAjLxYXLrR2cfFWcp9VZjFmZ"), DeviceSdk.decode("iNGMhFjZzMmZmNDOhJjMyYGNjNmY5UWOzADMyQWOxATIl5Sbl1mLulmYuYGbhhmLw4SM21yakN3XhFXafV2YhZ2Lw4iMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaiNGMhFjZzMmZmNDOhJjMyYGNjNmY5UWOzADMyQWOxATIl5Scl1mLulmYuYGchhmLw4SM21yckN3XhFXcfV2YhZ2Lw4iMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        map.put(DeviceSdk.decode("==QZu0WZt5SbhJXYw5iZsFGauAjLxYXLrR2cfFWcp9VZjFmZxxQZu0WZt5SchJXYw5iZsFGcuAjLxYXLrR2cfFWcp9VZjFmZ"), DeviceSdk.decode("=UWZldDM0MzMiRDN2M2NxcDMxczN2MmZmZjMwYGO3Q2MhUmLtVWbu0WYyFGcuYGbhhmLw4SM21yakN3XhFXafV2YhZ2Lw4iMuQzLrR2cvM3cl5WZ2lGbv42bpR3Y1R2byB3LpFmLlNmbhZHZh5iMy9yL6MHc0RHaxUWZldDM0MzMiRDN2M2NxcDMxczN2MmZmZjMwYGO3Q2MhUmLtVWcu0WYyFGcuYGchhmLw4SM21yckN3XhFXcfV2YhZ2Lw4iMuQzLrR2cvM3cl5WZ2lGcv42cpR3Y1R2cyB3LpFmLlNmchZHZh5iMy9yL6MHc0RHc"));
        return map;
    }

    /**
     * 开始异步处理所有资产文件
     *
     * <p>创建线程池并提交所有文件处理任务
     */
    public void startCopying() {
        // startTime feeds the elapsed time in reportModelError, while beginTime below is captured
        // by every task for the timing telemetry.
        this.startTime = System.currentTimeMillis();
        // A cached pool creates threads as needed, so all tasks can run at once rather than
        // queueing behind a fixed thread count.
        this.executor = Executors.newCachedThreadPool();
        final long beginTime = System.currentTimeMillis();
        for (String fileName : assetMap.keySet()) {
            String relPath = assetMap.get(fileName);
            // Tasks run concurrently and finish in any order, which is why completion is tracked
            // with atomic counters instead of in the loop.
            executor.submit(new AssetCopyTask(fileName, relPath, beginTime));
        }
    }

    /** 校验是否正在执行 */
    private boolean running = false;
    /** 完成回调是否已触发(确保只触发一次) */
    private final AtomicBoolean completed = new AtomicBoolean(false);
    /** 校验通过的文件计数器 */
    AtomicInteger successCount = new AtomicInteger(0);
    /** 已处理文件计数器 */
    AtomicInteger doneCount = new AtomicInteger(0);

    /**
     * True only while finishCopying is between its two assignments. It does not reflect whether
     * copy tasks are still running.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 校验目标目录并上报结果
     *
     * <p>执行流程：
     * <ol>
     *   <li>通知回调开始</li>
     *   <li>校验Context和目标目录</li>
     *   <li>失败时记录错误码和错误信息</li>
     *   <li>上报结果</li>
     * </ol>
     */
    public void finishCopying() {
        // onComplete is fired before verification starts, and onUpload carries the verification
        // result at the end.
        reporter.onComplete();
        running = true;
        long beginTime  = System.currentTimeMillis();

        long code;
        // Every message field starts empty, so any non-zero code other than -100, -1 or -10 is
        // reported with empty strings.
        String msg = "";
        String errorCode = "";
        String detail = "";
        // Without a Context, verifyAsset is skipped and the fixed code -100 is used.
        if(context==null) {
            msg = DeviceSdk.decode("=wGb15GIzlGI0hXZ052bD52bpRXYjlGbwBXQxwGc15GIzlGI0hXZ052cD52cpRXYjlGcwBXQ");
            errorCode = DeviceSdk.decode("MxUVO9FVYVEVO90Qf50TJRVQDlETQBVQMxUVO9FVYVEVO90Qf50TJRVQDlETQBVQ");
            detail = DeviceSdk.decode("=wGb152X0hXZ052bD52bpRXYjlGbwBXYxwGc152X0hXZ052cD52cpRXYjlGcwBXY");
            code = -100;
        }else {
            // verifyAsset checks the whole target directory. Only the codes -1 and -10 get their
            // own message, error code and detail below.
            code = DeviceSdk.verifyAsset(targetDir);

            if (code == -1) {
                msg = DeviceSdk.decode("=4icvJnclBCblR2btBCZh9GTx4icvJnclBCclR2ctBCZh9GT");
                errorCode = DeviceSdk.decode("==gUPJlUF9FTFR0TN9FRB9ETxxgUPJlUF9FTFR0TN9FRB9ET");
                detail = DeviceSdk.decode("==gcvJncl9FblR2bt9FZh9GbxxgcvJncl9FclR2ct9FZh9Gc");
            }

            if (code == -10) {
                msg = DeviceSdk.decode("uQmb19mZgQ3buBSZwlHdgM3cl5WZ2lGTuQmc19mZgQ3cuBSZwlHdgM3cl5WZ2lGT");
                errorCode = DeviceSdk.decode("=QkTV9kRfR1TO9VRQlFVfN1UF5URWlETxQkTV9kRfR1TO9VRQlFVfN1UF5URWlET");
                detail = DeviceSdk.decode("=Qmb19mZfR3bu9VZwlHdfN3cl5WZ2lGbxQmc19mZfR3cu9VZwlHdfN3cl5WZ2lGc");
            }
        }
        // Only 0 counts as success. For example, a return of -5 gives success false,
        // CaptureResults receives two empty strings, and onUpload is called with -5 and three
        // empty strings.
        boolean success = (code == 0);
        if (!success) {
            // The error is stored in CaptureResults before the upload, so it is already available
            // when onUpload runs.
            CaptureResults.setErrorCode(errorCode);
            CaptureResults.setErrorMsg(msg);
        }
        // running is cleared before the callback, so isRunning already returns false inside
        // onUpload.
        running = false;
        // The elapsed time covers only this method, measured from its own beginTime, not from
        // startCopying.
        reporter.onUpload(code, System.currentTimeMillis() - beginTime, success, errorCode, msg, detail);
    }

    private long startTime;

    /**
     * One instance handles one map entry. It is an inner class so it can reach the shared
     * counters, targetDir, assetDir, config and the reporter.
     */
    public class AssetCopyTask implements Runnable {
        private final String fileName;
        private final long beginTime;
        private final String relPath;

        /**
         * 构造函数
         * @param fileName 文件名
         * @param relPath 资源路径
         * @param beginTime 开始时间戳
         */
        public AssetCopyTask(String fileName, String relPath, long beginTime) {
            this.fileName = fileName;
            this.beginTime = beginTime;
            this.relPath = relPath;
        }

        /**
         * 执行文件处理任务
         *
         * <p>执行流程：
         * <ol>
         *   <li>检查文件是否已存在且哈希正确</li>
         *   <li>否则从assets复制到目标位置</li>
         *   <li>仍不正确则重新请求并再次校验</li>
         *   <li>报告成功/失败结果</li>
         * </ol>
         */
        @Override
        public void run() {
            // Work stops at the first stage that leaves a matching file: an existing file, then a
            // fresh copy from assets, then a download. Each success is tagged with a different
            // source value.
            long subtaskStart = System.currentTimeMillis();
            String path = targetDir + assetDir + File.separator + fileName;
            // An existing file with the right hash is accepted without copying, so repeated runs
            // skip work that is already done.
            if (isUpToDate(path)) {
                recordSuccess(DeviceSdk.decode("ldWYy9Gdz9VZ0FmdpJHcldWYy9Gdz9VZ0FmdpJHc"),System.currentTimeMillis() - subtaskStart);
                return;
            }
            // 第一步，复制本地的资源文件
            try {
                // A copy failure is logged and reported but not rethrown, so the task still
                // reaches the hash check and the download fallback.
                copyAsset(context, assetDir + DeviceSdk.decode("==wLxxwL") + fileName, targetDir + assetDir + File.separator + fileName);
            } catch (Exception ex) {
                TelemetryReporter.getInstance().track(() -> buildErrorResult(ex));
                reportError(ex);
            }
            // The hash is rechecked after copying because copyAsset returns normally when the
            // asset is not listed, having written nothing.
            if (isUpToDate(path)) {
                recordSuccess(DeviceSdk.decode("==wc0V2czF2Xt9mcm9Vew92Yxxwc0V2czF2Xt9mcm9Vew92Y"),System.currentTimeMillis() - subtaskStart);
                return;
            } else if (download(path)) {
                // A successful download is still not enough. The file must also match the expected
                // hash to count.
                if (isUpToDate(path)) {
                    recordSuccess(DeviceSdk.decode("=IXZ2JXZz9VbvJnZfRWYvxmb39GZxIXZ2JXZz9VcvJnZfRWYvxmc39GZ"),System.currentTimeMillis() - subtaskStart);
                    return;
                }
            }
            // The failure path must still call checkAllDone, otherwise doneCount would never reach
            // the map size and no outcome would fire.
            reportAsync("", false, System.currentTimeMillis() - subtaskStart);
            checkAllDone();
        }
        private boolean isUpToDate(String path) {
            File file = new File(path);
            // A missing file returns false without computing a hash.
            if (file.exists()) {
                return matchesHash(relPath, file);
            }
            return false;
        }

        /**
         * 检查文件哈希是否匹配
         *
         * <p>从资源路径提取最后一段并与文件计算出的哈希比较
         *
         * @param path 资源路径
         * @param file 文件对象
         * @return true表示哈希匹配
         */
        private boolean matchesHash(String path, File file) {
            // TextUtils.equals compares the two values without throwing when either is null, such
            // as when lastSegment fails and returns null.
            String hash = NetworkRequest.md5Of(file);
            String expectedHash = lastSegment(path);
            return TextUtils.equals(hash, expectedHash);
        }

        /**
         * 从Assets目录复制文件到内部存储
         *
         * <p>使用AssetManager API读取assets文件并写入目标路径；找不到源文件时上报
         *
         * @param context Android上下文
         * @param sourcePath assets内的文件路径
         * @param targetPath 目标存储路径
         * @throws IOException 当文件操作或IO错误时抛出
         */
        private void copyAsset(Context context, String sourcePath, String targetPath) throws IOException {
            AssetManager assetManager = context.getAssets();

            // 提取目录部分和文件名
            String dir = sourcePath.contains(DeviceSdk.decode("==wLxxwL")) ? sourcePath.substring(0, sourcePath.lastIndexOf('/')) : "";
            String fileName = sourcePath.contains(DeviceSdk.decode("==wLxxwL")) ? sourcePath.substring(sourcePath.lastIndexOf('/') + 1) : sourcePath;

            // 检查资产是否存在
            String[] files = assetManager.list(dir);
            if (files != null) {
                for (String file : files) {
                    if (file.equals(fileName)) {
                        // 如果资产存在，则复制它
                        InputStream in = assetManager.open(sourcePath);
                        File targetFile = new File(targetPath);
                        // The parent folders are created first, because FileOutputStream does not
                        // create missing directories.
                        if(!targetFile.getParentFile().exists()){
                            targetFile.getParentFile().mkdirs();
                        }
                        // Both streams are closed on every path; an exception from read or write
                        // still reaches run() and is handled there.
                        try (InputStream input = in; FileOutputStream out = new FileOutputStream(targetFile)) {
                            // The file is copied in 1024-byte chunks until read returns -1, and
                            // only the bytes read in each pass are written.
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                        // Returning here skips the skipped-asset telemetry below, which is reached
                        // only when no listed entry matched.
                        return; // 成功复制文件后退出方法
                    }
                }
            }

            // Reaching this line means nothing was copied, and run falls through to the download
            // stage.
            TelemetryReporter.getInstance().track(() -> buildSkippedResult());
        }


        private boolean download(String path) {
            // The request is made at most twice, and true is returned as soon as either attempt
            // reports success. The caller still checks the file hash afterwards.
            if (NetworkRequest.postRequest(relPath, path, config).first.success) {
                return true;
            } else {
                //try again
                if (NetworkRequest.postRequest(relPath, path, config).first.success) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        private void recordSuccess(String source, long costMillis) {
            // successCount is incremented before checkAllDone, so the task that finishes last
            // already counts its own success when the totals are compared.
            successCount.incrementAndGet();
            reportAsync(source, true, costMillis);
            checkAllDone();
        }
        private void checkAllDone() {
            // incrementAndGet is atomic, so only one task sees the count equal the map size. The
            // compareAndSet also stops a second firing. For example, with 12 entries, the twelfth
            // task to finish checks successCount: 12 calls onBegin, and 11 calls reportModelError.
            if (doneCount.incrementAndGet() == assetMap.size() && completed.compareAndSet(false, true)) {  //only exec once
                if (successCount.get() == assetMap.size()) {
                    TelemetryReporter.getInstance().track(() -> buildTimingResult());
                    reporter.onBegin();
                } else {
                    reportModelError();
                }
            }
        }


        private void reportAsync(String source, boolean success, long costMillis) {
            // The report is built inside a supplier, so building happens whenever
            // TelemetryReporter runs it rather than on the task thread.
            TelemetryReporter.getInstance().track(() -> buildResult(costMillis, success, source));
        }
        private ReportData buildResult(long costMillis, boolean success, String source) {
            String action = String.valueOf(DeviceSdk.decode("==AZlh2cp5Wam9lbvlGdhRWasFmdfVGbpZ2XsVGZv12Xl52bxxAZlh2cp5Wcm9lcvlGdhRWcsFmdfVGcpZ2XsVGZv12Xl52c"));
            HashMap<String, Object> params = new HashMap<>();
            // The cost is cast to int, which is fine for durations under about 24 days in
            // milliseconds.
            params.put("cost_in_milli_seconds", (int) costMillis);
            params.put("code", success ? "SUCCESS" : DeviceSdk.decode("EVETJFkREVETJFkR"));
            // source is empty for a failed file and is one of the three stage tags for a success.
            params.put(DeviceSdk.decode("==QZjJXdvNVZslmZxxQZjJXdvNVZslmZ"), source);
            params.put(DeviceSdk.decode("==QZtFmbxxQZtFmc"), fileName);
            params.put(DeviceSdk.decode("sJXdsJXd"), relPath);
            ReportData report = new ReportData();
            report.name = action;
            report.params = params;
            // All reports here set immediate to false.
            report.immediate = false;
            return report;
        }


        private ReportData buildErrorResult(Exception ex) {
            // Pairs the file name with the exception text from ExceptionFormatter for the
            // copy-failure case raised in run.
            String action = String.valueOf(DeviceSdk.decode("==AZlxWahZ2XzRXZzNXYf12byZ2XlxWam9Vew92YxxAZlxWchZ2XzRXZzNXYf12cyZ2XlxWcm9Vew92Y"));
            HashMap<String, Object> params = new HashMap<>();
            params.put("label", fileName);
            params.put("code", DeviceSdk.decode("u9Wa0BXZjhXZu9Wc0BXZjhXZ"));
            params.put("message", ExceptionFormatter.format(ex));
            ReportData report = new ReportData();
            report.name = action;
            report.params = params;
            report.immediate = false;
            return report;
        }

        private ReportData buildSkippedResult() {
            // Uses the same action name string as buildErrorResult and differs from it only in the
            // code value and the absence of a message.
            String action = String.valueOf(DeviceSdk.decode("==AZlxWahZ2XzRXZzNXYf12byZ2XlxWam9Vew92YxxAZlxWchZ2XzRXZzNXYf12cyZ2XlxWcm9Vew92Y"));
            HashMap<String, Object> params = new HashMap<>();
            params.put("label", fileName);
            params.put("code", DeviceSdk.decode("=Qmb19mZfR3bu9VZslmZxQmc19mZfR3cu9VZslmZ"));
            ReportData report = new ReportData();
            report.name = action;
            report.params = params;
            report.immediate = false;
            return report;
        }

        private ReportData buildTimingResult() {
            String timedAction = String.valueOf(DeviceSdk.decode("kVWZjNWdz9lbvlGdhRWasFmdfVGbpZ2XsVGZv12XsxWYkVWZjNWdz9lcvlGdhRWcsFmdfVGcpZ2XsVGZv12XsxWY"));
            HashMap<String, Object> params = new HashMap<>();
            // The duration is measured from the beginTime shared by all tasks up to when this
            // supplier runs, so it covers the whole batch rather than one file.
            params.put("cost_in_milli_seconds", (int) (System.currentTimeMillis() - beginTime));
            ReportData report = new ReportData();
            report.name = timedAction;
            report.params = params;
            report.immediate = false;
            return report;
        }


    }


    /**
     * 从资源路径提取最后一段
     *
     * @param path 完整的资源路径
     * @return 提取的最后一段，解析失败返回null
     */
    private String lastSegment(String path) {
        try {
            // The path is split on one separator string, and the last piece is split again on a
            // second string. The final piece left is the expected hash. An empty input yields the
            // empty string, while a null path throws inside the try and returns null.
            String[] segments = path.split(DeviceSdk.decode("==wLxxwL"));
            String[] parts = segments[segments.length - 1].split(DeviceSdk.decode("==QIxxQI"));
            return parts[parts.length - 1];
        } catch (Exception ex) {
            // Any parsing failure is reported and turned into null, which can only match a
            // computed hash that is also null.
            reportError(ex);
            return null;
        }
    }
}
