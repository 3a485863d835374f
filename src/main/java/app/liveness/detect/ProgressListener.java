package app.liveness.detect;

/**
 * Receives integer progress updates.
 */
public interface ProgressListener {
    /**
     * 处理进度回调
     * @param progress 进度值
     */
    void onProgress(int progress);
}
