/*
 * Scores each incoming camera frame with the native edge score and keeps the source frame of the
 * highest-scoring one. On request it scales and encodes that kept frame into image bytes. addFrame
 * updates bestFrame and bestScore together under frameLock and records how long each scoring took.
 * getBestFrameBytes returns null until some frame has qualified.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.graphics.Bitmap;

import imaging.BitmapCodec;
import imaging.TimeStats;

/**
 * 最佳帧选择器，利用 Native 引擎的边缘检测评分（{@link DeviceSdk#nativeGetEdgeScore}）
 * 逐帧评分，保留评分最高的帧。
 *
 * 生命周期：
 * <ol>
 *   <li>构造后调用 {@link #addFrame} 逐帧评分</li>
 *   <li>调用 {@link #getBestFrameBytes} 提取评分最高帧的图片字节</li>
 *   <li>对 bestFrame 与 bestScore 的写操作在 {@link #frameLock} 内完成</li>
 * </ol>
 */
public class BestFrameSelector extends BaseProcessor {

    /** 评分最佳帧 */
    private PreviewFrame bestFrame;

    /** 当前最佳评分，不低于该值才替换 bestFrame */
    private float bestScore = 0f;

    /** 锁：保护 bestFrame 与 bestScore 的写入 */
    private final Object frameLock = new Object();

    /** 单帧评分耗时统计 */
    private final TimeStats timeStats = new TimeStats();

    public BestFrameSelector(Context context) {
        super(context);
    }

    /**
     * Reads the frame's YUV bytes and scores them at offset 0 with the frame's own width and
     * height. An exception from any step goes to reportError and the frame is skipped, timing
     * included. Example: scores 0.005, 0.3, 0.3 in turn: the first is rejected for not exceeding
     * 0.01, the second is kept, and the third replaces it because ties win.
     */
    public void addFrame(CaptureImage image) {
        try {
            long start = System.currentTimeMillis();
            byte[] data = image.source.getYuvData();
            float score = DeviceSdk.nativeGetEdgeScore(data, 0, image.imageWidth, image.imageHeight);
            synchronized (frameLock) {
                // 只保留评分大于 0.01 且不低于当前最佳评分的帧
                if (score > 0.01 && score >= bestScore) {
                    bestFrame = image.source;
                    bestScore = score;
                }
            }
            // Only successful scorings are timed, so getAverageFrameTime leaves out frames that
            // threw.
            timeStats.record((int) (System.currentTimeMillis() - start));
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * 获取最佳帧并编码为图片字节
     * @return 图片字节，失败返回 null
     */
    public byte[] getBestFrameBytes() {
        // One read into a local keeps the null check and the encoding on the same frame even if
        // addFrame replaces the field meanwhile.
        PreviewFrame frame = bestFrame;
        if (frame == null) {
            return null;
        }
        try {
            Bitmap scaled = frame.getResizedBitmap(DeviceSdk.getImageMaxSize(), ConfigHolder.getConfig().imageResizeLimit, true);
            byte[] bytes = BitmapCodec.compress(scaled, ConfigReader.getImageFormat(), DeviceSdk.getImageMaxSize());
            // The scaled bitmap is only an intermediate, and the encoded bytes are already held
            // when it is recycled here.
            if (!scaled.isRecycled()) {
                scaled.recycle();
            }
            return bytes;
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }

    /** 获取最高边缘评分 */
    public float getBestScore() {
        return bestScore;
    }

    /** 获取单帧评分耗时统计值 */
    public float getAverageFrameTime() {
        return timeStats.getAverage();
    }
}
