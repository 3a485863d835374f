/*
 * Receives upload progress: a start signal, per-report counts with outcome and URL, and
 * completion.
 */
package app.liveness.detect;

/**
 * 封装上传状况的回调接口
 */
public interface UploadListener {

    void onBegin();

    void onUpload(long current, long sum, boolean success, String message, String url, String extData);

    /**
     * 上传结束
     */
    void onComplete();
}
