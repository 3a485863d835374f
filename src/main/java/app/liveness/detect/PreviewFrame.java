package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import imaging.BitmapCodec;

/**
 * An NV21 camera frame with capture time, rotation and mirror state, plus a per-quality JPEG
 * cache.
 */
public class PreviewFrame extends YuvImage {
    private final long timestamp; // Timestamp when the frame was created
    private final Map<Integer, ByteArrayOutputStream> jpegCache;
    private final int orientation;
    private final boolean flipped;
    private int frameSequence; // Frame sequence number
    private Rect cropRect;

    public PreviewFrame(byte[] data, int width, int height, int orientation, boolean flipped) {
        this(data, ImageFormat.NV21, width, height, orientation, flipped);
    }

    // Constructor: initializes raw YUV data, metadata, and sets up JPEG cache
    public PreviewFrame(byte[] data, int format, int width, int height, int orientation, boolean flipped) {
        super(data, format, width, height, null);
        this.timestamp = System.currentTimeMillis(); // Store current time
        this.jpegCache = new ConcurrentHashMap<>(); // Cache for compressed JPEGs with different quality levels
        this.orientation = orientation;
        // Default crop is a centered square as tall as the frame. For 640x480, xOffset is 80 and
        // the crop is 80..560. A portrait frame gives a negative offset.
        int xOffset = (getWidth() - getHeight()) / 2;
        int end = getHeight() + xOffset;
        setCropRect(new Rect(xOffset, 0, end, getHeight()));
        this.flipped = flipped;
    }

    // Retrieve or compress raw frame into JPEG (with optional cropping and caching)
    public ByteArrayOutputStream getJpegStream(int quality) {
        // The cache is keyed only by quality, so changing cropRect after a compress does not
        // refresh an already cached stream until clearJpegCache is called.
        ByteArrayOutputStream jpegStream = jpegCache.get(quality);
        if (jpegStream != null) {
            return jpegStream; // return cached JPEG if already compressed
        }
        // Compress frame into JPEG (and cache it for next time)
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rect rect = cropRect != null ? cropRect : new Rect(0, 0, getWidth(), getHeight());
        compressToJpeg(rect,
                quality,  // JPEG quality
                out);    // Output stream
        jpegCache.put(quality, out);
        return out;
    }

    // Compress the full frame to JPEG and decode it into a rotated Bitmap
    public Bitmap recompressBitmap(int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rect rect;
        // Both branches compress the whole frame, ignoring cropRect.
        if (LivenessSdk.getCameraId() == BitmapCodec.getBackCameraId()) {
            rect = new Rect(0, 0, getWidth(), getHeight());
        } else {
            rect = new Rect(0, 0, getWidth(), getHeight());
        }
        compressToJpeg(
                rect,  // Area to compress
                quality,  // JPEG quality
                out);    // Output stream
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapCodec.decodeStream(out, opts);
        // For a flipped frame 180 degrees is taken off the orientation, so 270 becomes 90.
        bitmap = BitmapCodec.rotate(bitmap, flipped ? orientation - 180 : orientation);
        bitmap = BitmapCodec.mirrorHorizontally(bitmap);
        return bitmap;
    }

    /**
     * When nativeFirst is set, the native square conversion is tried first, and JPEG decoding is used
     * only if it fails.
     */
    public Bitmap getScaledBitmap(int quality, int size, boolean nativeFirst) {
        if (nativeFirst) {
            Bitmap square = toSquareBitmap(size);
            if (square != null) {
                return square;
            }
        }
        Bitmap fullBitmap = decodeJpegBitmap(quality);
        return BitmapCodec.scale(fullBitmap, size);
    }

    public Bitmap decodeJpegBitmap(int quality) {
        ByteArrayOutputStream jpegStream = getJpegStream(quality);
        // BitmapFactory options for decoding: full-resolution decode
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapCodec.decodeStream(jpegStream, opts);
        bitmap = BitmapCodec.rotate(bitmap, flipped ? orientation - 180 : orientation);
        bitmap = BitmapCodec.mirrorHorizontally(bitmap);
        return bitmap;
    }

    public Bitmap decodeScaledBitmap(int quality, int size, boolean nativeFirst) {
        if (nativeFirst) {
            Bitmap square = toSquareBitmap(size);
            if (square != null) {
                return square;
            }
        }
        Bitmap fullBitmap = decodeJpegBitmap(quality);
        // Unlike getScaledBitmap, the resize uses the second configured flag and float setting.
        return BitmapCodec.resize(
                fullBitmap,
                size,
                ConfigReader.isAnotherFlagSet(),
                ConfigReader.getSecondFloatSetting());
    }

    public Bitmap getResizedBitmap(int quality, int size, boolean nativeFirst) {
        if (nativeFirst) {
            Bitmap scaled = toScaledBitmap(size);
            if (scaled != null) {
                return scaled;
            }
        }
        // The intermediate bitmap is recycled after resizing unless BitmapCodec.resize handed it
        // back as the result.
        Bitmap bitmap = recompressBitmap(quality);
        Bitmap resized = BitmapCodec.resize(
                bitmap,
                size,
                ConfigReader.getBooleanSetting(),
                ConfigReader.getFirstFloatSetting());
        if (resized != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resized;
    }

    public int getFrameSequence() {
        return frameSequence;
    }

    public void setFrameSequence(int seq) {
        this.frameSequence = seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOrientation() {
        return orientation;
    }

    // RGBA 4-bytes-per-pixel conversion, trying the direct conversion first when requested
    public byte[] getScaledBytes(int quality, int size, boolean nativeFirst) {
        if (nativeFirst) {
            byte[] scaledBytes = toRgbBytes(size);
            if (scaledBytes != null) {
                return scaledBytes;
            }
        }
        if (DeviceSdk.isEmptyData(getYuvData())) {
            return null;
        }

        // Standard RGBA_8888 decode and convert
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The sample size is the integer ratio, for example 1280 / 320 gives 4. A size larger than
        // the width gives 0, which BitmapFactory treats as 1.
        opts.inSampleSize = (int) (getWidth() / (float) size);
        Bitmap bitmap = BitmapCodec.decodeStream(getJpegStream(quality), opts);
        bitmap = BitmapCodec.rotate(bitmap, flipped ? orientation - 180 : orientation);
        bitmap = BitmapCodec.mirrorHorizontally(bitmap);
        Matrix matrix = new Matrix();
        // Scales by width only, so the returned buffer is size wide and keeps the decoded aspect
        // ratio, 4 bytes per pixel.
        float scale = size / (float) bitmap.getWidth();
        matrix.setScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (scaledBitmap != bitmap) bitmap.recycle();
        ByteBuffer buffer = ByteBuffer.allocate(scaledBitmap.getByteCount());
        scaledBitmap.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();
        scaledBitmap.recycle();
        return data;
    }

    public void setCropRect(Rect rect) {
        this.cropRect = rect;
    }

    public void clearJpegCache() {
        jpegCache.clear();
    }

    private Bitmap toSquareBitmap(int size) {

        // Allocate output buffer for square size bitmap (ARGB_8888 -> 4 bytes per pixel)
        byte[] rgbaData = new byte[size * size * 4];

        int result = DeviceSdk.convertYuvToRgba(
                getYuvData(),
                getYuvFormat(),
                getWidth(),
                getHeight(),
                rgbaData,
                size,       // Output width
                true,
                orientation);
        // -1 is the only failure value checked; any other result is treated as success.
        if (result != -1) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbaData));
            return bitmap;
        }
        return null;
    }



    private byte[] toRgbBytes(int size) {
        if (DeviceSdk.isEmptyData(getYuvData())) {
            return null;
        }

        byte[] rgbaData = new byte[size * size * 4];
        int result = DeviceSdk.convertYuvToRgba(
                getYuvData(),
                getYuvFormat(),
                getWidth(),
                getHeight(),
                rgbaData,
                size,       // Output width
                true,
                orientation);
        return result == -1 ? null : rgbaData;
    }


    private Bitmap toScaledBitmap(int size) {
        // Compute the target dimensions, maintaining aspect ratio
        int outputHeight = (int) (getWidth() * size / (float) getHeight());

        // Allocate output buffer for RGBA bitmap
        byte[] rgbaData = new byte[size * outputHeight * 4]; // RGBA_8888 => 4 bytes/pixel

        // Perform YUV to RGBA conversion with scaling
        int result = DeviceSdk.convertYuvToRgba(
                getYuvData(),             // YUV input data
                getYuvFormat(),
                getWidth(),               // Input width
                getHeight(),              // Input height
                rgbaData,
                size,            // Output width
                false,
                orientation);
        if (result != -1) {
            Bitmap bitmap = Bitmap.createBitmap(size, outputHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbaData));
            return bitmap;
        }
        return null;
    }
}
