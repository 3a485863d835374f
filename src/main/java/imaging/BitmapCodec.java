package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The transform methods recycle the bitmap they are given unless they return it, so callers must
 * not use the argument afterwards.
 */
public abstract class BitmapCodec {
    public static Integer cachedBackCameraId = null;
    public static final Bitmap.Config pixelConfig;
    public static Integer backCameraId = null;

    static {
        // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
        pixelConfig = Bitmap.Config.RGB_565;
    }

    public static int getBackCameraId() {
        // The id is cached after the first lookup, so later updates to JsonUtils are not picked up
        // here.
        if (cachedBackCameraId == null) {
            JsonUtils.ensureCameraInfo();
            cachedBackCameraId = JsonUtils.backCameraId;
        }
        return cachedBackCameraId;
    }

    // build byte array from bitmap
    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        byte[] result = null;
        // A null or recycled bitmap yields null instead of throwing.
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, bos);
            result = bos.toByteArray();
        }
        return result;
    }

    public static Bitmap decodeStream(ByteArrayOutputStream buffer, BitmapFactory.Options options) {
        byte[] bytes = buffer.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // decodeStream can return null for data it cannot decode. Close failures are ignored
        // because both streams are in memory.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (Exception e) {
        }
        try {
            buffer.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    // flip horizontally
    public static Bitmap mirrorHorizontally(Bitmap bmp) {
        Matrix m = new Matrix();
        m.postScale(-1.0f, 1.0f);
        // Mirrors the image left to right.
        Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        bmp.recycle();
        return out;
    }

    // convert YUV data to bitmap and adjust rotation
    public static Bitmap yuvToBitmap(byte[] data, int width, int height, int rotation, boolean front, boolean forceBack) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // NV21 is sent through JPEG at quality 80 so that BitmapFactory can decode it. This step
        // loses quality.
        image.compressToJpeg(new Rect(0, 0, width, height), 80, bos);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = pixelConfig;
        Bitmap bitmap = decodeStream(bos, options);
        // For the front camera the angle drops by 360 (the same angle) or by 180 when forceBack is
        // set. For example, 270 becomes -90 or 90.
        return rotate(bitmap, !front ? rotation : rotation - (forceBack ? 180 : 360));
    }

    // rotate bitmap by angle
    public static Bitmap rotate(Bitmap bitmap, float angle) {
        // A zero angle, or a whole turn such as -360 that createBitmap answers with the same
        // bitmap, returns it unrecycled, so the result is not always a new instance.
        if (angle == 0.0f) return bitmap;
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        m.setRotate(angle);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        if (out != bitmap) bitmap.recycle();
        return out;
    }

    // resize image to target width
    public static Bitmap scale(Bitmap bitmap, int targetWidth) {
        Matrix m = new Matrix();
        // Example: 1280 wide to 640 gives scale 0.5 on both axes, which keeps the aspect ratio.
        float scale = (float) targetWidth / bitmap.getWidth();
        m.setScale(scale, scale);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // Scaling an immutable bitmap to its own width gives it back unchanged; it is kept then.
        if (out != bitmap) bitmap.recycle();
        return out;
    }

    // optional step-wise scaling
    public static Bitmap resize(Bitmap src, int targetWidth, boolean smooth, float ratio) {
        // Smoothing off or a negative ratio falls back to a single scaling step.
        if (!smooth || ratio < 0.0f) {
            return scale(src, targetWidth);
        }
        int currentWidth = src.getWidth();
        Bitmap result = src;
        // The ratio must be below 1 for the width to shrink. Example: 1000 to 300 at 0.5 gives
        // 500, then 300. Each pass recycles the previous bitmap, src included.
        while (currentWidth > targetWidth) {
            currentWidth = (int) (currentWidth * ratio);
            if (currentWidth < targetWidth) {
                currentWidth = targetWidth;
            }
            result = scale(result, currentWidth);
        }
        return result;
    }
}
