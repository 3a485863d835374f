/*
 * Wraps one preview frame and turns it into the encoded images and data the liveness flow needs.
 * The constructor copies the timestamp and orientation from the frame. captureFrame then fills
 * rawPixels and fixes the size at 300 × 300, and convertToYuv and encodeLogPicture read those
 * bytes back as ARGB pixels. recordStats parses a result, keeps its stats and replaces faceBox,
 * which encodePair then uses through cropFace to cut a face image alongside the full picture.
 * encode picks an encoder by PictureType; most decode a bitmap from the source, compress it in the
 * configured format and quality, and recycle it before returning the bytes.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import config.CameraConfig;
import imaging.BitmapCodec;
import report.ReportData;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class CaptureImage {
    /**
     * Null until recordStats runs, so getStats returns null before then.
     */
    private CaptureStats stats;

    public int sensorOrientation;
    /**
     * Face box in imageWidth × imageHeight coordinates; cropFace rescales it to whatever bitmap it
     * is given, and recordStats overwrites it.
     */
    public FaceResult faceBox;
    public byte[] rawPixels;
    public PreviewFrame source;
    public long captureTime;
    /**
     * Time spent in captureFrame; recordStats copies it into the stats and into faceBox.
     */
    public int captureCostMillis;
    public byte[] originalResolutionJpeg;
    public byte[] yuvData;
    public int imageHeight;
    public int imageWidth;

    public CaptureImage(PreviewFrame frame) {
        this.source = frame;
        this.captureTime = frame.getTimestamp();
        this.sensorOrientation = frame.getOrientation();
    }

    /**
     * Returns the encoded face crop, or null when there is no faceBox or any step throws, in which
     * case the exception goes to the telemetry warning. The box is mapped from imageWidth ×
     * imageHeight into the bitmap, and its height grown by 10 percent becomes the side of a
     * square. The input bitmap is not recycled here, so the caller keeps ownership of it.
     */
    private byte[] cropFace(Bitmap bitmap) {
        if (this.faceBox == null) {
            return null;
        }
        try {
            // Horizontal centre of the box, rescaled: left 100, right 200, imageWidth 300 and a
            // 600-wide bitmap give (50 + 100) / 300 × 600 = 300.
            float centerX
                    = (((this.faceBox.faceRect.right - this.faceBox.faceRect.left)
                            / 2.0f
                            + this.faceBox.faceRect.left)
                            / this.imageWidth)
                            * bitmap.getWidth();
            float topY = (this.faceBox.faceRect.top / this.imageHeight) * bitmap.getHeight();
            float faceHeight = this.faceBox.faceRect.bottom - this.faceBox.faceRect.top;
            // A face height of 120 on a 300-high image and a 600-high bitmap gives 120 / 300 × 600
            // × 1.1 = 264, truncated on the next line to the square side.
            float scaledHeight = (faceHeight / this.imageHeight) * bitmap.getHeight() * 1.1f;
            int cropSize = (int) scaledHeight;

            // A square at least as large as either side cannot fit, so the whole bitmap is encoded
            // in place of a face crop.
            if (cropSize >= bitmap.getWidth() || cropSize >= bitmap.getHeight()) {
                Bitmap fullBitmap =
                        Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, false);
                Bitmap resized = BitmapCodec.scale(fullBitmap, 300);
                byte[] result =
                        BitmapCodec.compress(
                                resized,
                                ConfigReader.getImageFormat(),
                                DeviceSdk.getImageQuality());
                resized.recycle();
                return result;
            } else {
                // cropSize / 2 is integer division: centre 300 and side 264 give left 168. A left
                // or top outside the bitmap makes createBitmap throw, which the catch turns into
                // null.
                int left = (int) (centerX - cropSize / 2);
                int top = (int) topY;
                // the crop height is clipped at the bottom edge of the bitmap
                int cropHeight = top + cropSize > bitmap.getHeight() ? bitmap.getHeight() - top : cropSize;
                Bitmap cropped =
                        Bitmap.createBitmap(bitmap, left, top, cropSize, cropHeight);
                Bitmap resized = BitmapCodec.scale(cropped, 300);
                // If scale returned cropped itself, the later resized.recycle() frees it, so it is
                // recycled here only when it is a different object; this keeps one bitmap from
                // being recycled twice.
                if (resized != cropped) cropped.recycle();
                byte[] result =
                        BitmapCodec.compress(
                                resized,
                                ConfigReader.getImageFormat(),
                                DeviceSdk.getImageQuality());
                resized.recycle();
                return result;
            }
        } catch (Exception e) {
            TelemetryReporter.getInstance().warning(e);
            return null;
        }
    }

    /**
     * Elapsed time since startTime goes into analyzeCostMillis and the capture cost into
     * captureCostMillis; faceBox is then replaced by the stats' extraInfo.
     */
    public void recordStats(String resultJson, long startTime) {
        // A new call discards any earlier stats; startTime must be in System.currentTimeMillis
        // units for the cost to make sense.
        this.stats = new CaptureStats(resultJson);
        this.stats.analyzeCostMillis = (int) (System.currentTimeMillis() - startTime);
        this.stats.captureCostMillis = this.captureCostMillis;
        // faceBox becomes whatever the parsed stats carry, possibly null; a null faceBox makes
        // cropFace, and so the face half of encodePair, return null.
        this.faceBox = this.stats.extraInfo;
        if (this.faceBox != null) {
            this.faceBox.captureCostMillis = this.captureCostMillis;
        }
    }

    public CaptureStats getStats() {
        return this.stats;
    }

    /**
     * Builds yuvData from rawPixels in the given MediaCodecInfo.CodecCapabilities colour format:
     * YUV420 semi-planar, or planar and packed planar; any other value leaves yuvData null.
     */
    public void convertToYuv(int format) {
        byte[] pic = null;
        // Needs captureFrame first: rawPixels must hold at least imageWidth × imageHeight × 4
        // bytes, or copyPixelsFromBuffer throws.
        Bitmap bitmap = Bitmap.createBitmap(this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(this.rawPixels));
        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            // semi-planar: Y plane followed by interleaved U/V samples
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Full-size Y plus half as many chroma bytes: 300 × 300 gives 90000 + 45000 = 135000.
            pic = new byte[(width * height) / 2 + (width * height)];
            int[] rgb = new int[width * height];
            bitmap.getPixels(rgb, 0, width, 0, 0, width, height);
            int index = 0;
            int picIndex = 0;
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < width; k++) {
                    int color = rgb[(j * width) + k];
                    int red = (color >> 16) & 255;
                    int green = (color >> 8) & 255;
                    int blue = color & 255;
                    // U and V are computed for every pixel but stored only for even rows and even
                    // columns, one pair per 2 × 2 block.
                    int u = (int) ((blue * 0.5d) + ((-0.169d * red) - (0.331d * green))) + 128;
                    int v = (int) ((red * 0.5d) - (0.419d * green) - (0.081d * blue)) + 128;
                    // Luma is 0.299 R + 0.587 G + 0.114 B, truncated; white (255, 255, 255) gives
                    // 255.
                    pic[index] = (byte) (int) ((blue * 0.114d) + ((green * 0.587d) + (red * 0.299d)));
                    index++;
                    // For 300 × 300 this stores 150 × 150 pairs, 45000 bytes, which fills the
                    // chroma area exactly; picIndex advances in row order.
                    if (j % 2 == 0 && k % 2 == 0) {
                        pic[(width * height) + picIndex] = (byte) u;
                        pic[(width * height) + picIndex + 1] = (byte) v;
                        picIndex += 2;
                    }
                }
            }
        } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            // planar: Y plane, then the U plane, then the V plane
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Same total as the semi-planar case: Y, then a quarter-size U plane, then a
            // quarter-size V plane.
            pic = new byte[((width * height) / 4 * 2) + (width * height)];
            int[] rgb = new int[width * height];
            bitmap.getPixels(rgb, 0, width, 0, 0, width, height);
            int index = 0;
            int offset = width * height;
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < width; k++) {
                    int color = rgb[index + k];
                    int red = (color >> 16) & 255;
                    int green = (color >> 8) & 255;
                    int blue = color & 255;
                    byte u = (byte) (int) ((blue * 0.5d) + ((-0.168736d * red) - (0.331264d * green)) + 128.0d);
                    byte v = (byte) (int) ((red * 0.5d) - (green * 0.418688d) - (0.0813122d * blue) + 128.0d);
                    pic[index + k] = (byte) (int) ((blue * 0.114d) + ((green * 0.587d) + (red * 0.299d)));
                    if (j % 2 == 0 && k % 2 == 0) {
                        // U index for j = 2, k = 4, width 300: 90000 + 1 × 150 + 2 = 90152; V sits
                        // one quarter plane (22500) further on, at 112652.
                        pic[((j / 2) * (width / 2)) + offset + (k / 2)] = u;
                        pic[(((width / 2) * (j / 2)) + offset + (k / 2)) + ((width * height) / 4)] = v;
                    }
                }
                // index marks the start of the current row, so rgb and the Y plane share one
                // row-major position.
                index += width;
            }
        }
        this.yuvData = pic;
        // Only the temporary bitmap is recycled; rawPixels stays for later calls.
        bitmap.recycle();
    }

    /**
     * Takes the frame bytes from getScaledBytes with 80, 300 and the device scale flag, and
     * records 300 × 300 as their size, which convertToYuv, encodeLogPicture and cropFace all rely
     * on; the elapsed time becomes captureCostMillis.
     */
    public void captureFrame() {
        long startTime = System.currentTimeMillis();
        this.rawPixels = this.source.getScaledBytes(80, 300, DeviceSdk.getScaleFlag());
        this.imageWidth = 300;
        this.imageHeight = 300;
        this.captureCostMillis = (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Decodes the source frame at device image quality and re-encodes it in the configured format
     * at that same quality.
     */
    private byte[] encodeOriginal() {
        Bitmap bitmap = this.source.decodeJpegBitmap(DeviceSdk.getImageQuality());
        byte[] result =
                BitmapCodec.compress(
                        bitmap,
                        ConfigReader.getImageFormat(),
                        DeviceSdk.getImageQuality());
        bitmap.recycle();
        return result;
    }

    /**
     * Works like encodeOriginal but starts from recompressBitmap; the width and height are read
     * before recycling and sent with the encoded bytes to telemetry as a SnapshotTask.
     */
    private byte[] encodeOriginalResolution() {
        Bitmap bitmap = this.source.recompressBitmap(DeviceSdk.getImageQuality());
        byte[] result =
                BitmapCodec.compress(
                        bitmap,
                        ConfigReader.getImageFormat(),
                        DeviceSdk.getImageQuality());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();
        TelemetryReporter.getInstance().track(new SnapshotTask(width, height, result, 1));
        return result;
    }

    /**
     * Uses a fixed quality of 70, a size of 256 and flag true, in place of the device settings the
     * other encoders read.
     */
    private byte[] encodeCameraRatioThumbnail() {
        Bitmap bitmap = this.source.getResizedBitmap(70, 256, true);
        byte[] result =
                BitmapCodec.compress(
                        bitmap, ConfigReader.getImageFormat(), 70);
        bitmap.recycle();
        return result;
    }

    /**
     * Quality and size come from the audit config and default to 30 and 300 when unset; the output
     * is always JPEG, whatever format is configured.
     */
    private byte[] encodeAuditJpeg() {
        CameraConfig auditConfig = ConfigHolder.getConfig().auditConfig;
        Integer quality = auditConfig.quality;
        Integer size = auditConfig.size;
        Bitmap bitmap =
                this.source.getScaledBitmap(
                        quality == null ? 30 : quality.intValue(),
                        size == null ? 300 : size.intValue(),
                        DeviceSdk.getScaleFlag());
        Integer jpegQuality = auditConfig.quality;
        byte[] result =
                BitmapCodec.compress(
                        bitmap,
                        Bitmap.CompressFormat.JPEG,
                        jpegQuality != null ? jpegQuality.intValue() : 30);
        bitmap.recycle();
        return result;
    }

    private byte[] encodeThumbnail() {
        Bitmap bitmap =
                this.source.getResizedBitmap(DeviceSdk.getImageQuality(), 300, DeviceSdk.getScaleFlag());
        byte[] result =
                BitmapCodec.compress(
                        bitmap,
                        ConfigReader.getImageFormat(),
                        DeviceSdk.getImageQuality());
        bitmap.recycle();
        return result;
    }

    /**
     * The target size is the shared config imageSize.
     */
    private byte[] encodeFarImage() {
        Bitmap bitmap =
                this.source.decodeScaledBitmap(
                        DeviceSdk.getImageQuality(),
                        ConfigHolder.getConfig().imageSize,
                        DeviceSdk.getScaleFlag());
        byte[] result =
                BitmapCodec.compress(
                        bitmap,
                        ConfigReader.getImageFormat(),
                        DeviceSdk.getImageQuality());
        bitmap.recycle();
        return result;
    }

    /**
     * A log picture size of 0 turns this image off and returns null.
     */
    private byte[] encodeLogPicture() {
        int size = DeviceSdk.getLogPictureSize();
        if (size == 0) {
            return null;
        }
        Bitmap bitmap =
                Bitmap.createBitmap(
                        this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
        // Needs rawPixels and the dimensions from captureFrame; scale recycles the unscaled
        // bitmap here.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(this.rawPixels));
        Bitmap resized = BitmapCodec.scale(bitmap, size);
        // Quality is fixed at 50.
        byte[] result =
                BitmapCodec.compress(
                        resized, ConfigReader.getImageFormat(), 50);
        resized.recycle();
        return result;
    }

    /**
     * Returns {full image, face crop}, where the face entry is null when cropFace fails or there
     * is no faceBox. The face is cut from the bitmap decoded at the source height before resize
     * scales that bitmap to the configured imageSize.
     */
    public byte[][] encodePair() {
        Bitmap bitmap =
                this.source.decodeScaledBitmap(
                        DeviceSdk.getImageQuality(),
                        this.source.getHeight(),
                        DeviceSdk.getScaleFlag());
        byte[] face = cropFace(bitmap);
        Bitmap scaled =
                BitmapCodec.resize(
                        bitmap,
                        ConfigHolder.getConfig().imageSize,
                        ConfigReader.isAnotherFlagSet(),
                        ConfigReader.getSecondFloatSetting());
        byte[] result =
                BitmapCodec.compress(
                        scaled,
                        ConfigReader.getImageFormat(),
                        DeviceSdk.getImageQuality());
        scaled.recycle();
        // If resize returned the bitmap itself, scaled.recycle() has already freed it; the check
        // keeps it from being recycled twice.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return new byte[][]{result, face};
    }

    /**
     * The three original-resolution types share one encoder; any type not listed gives null.
     */
    public byte[] encode(PictureType pictureType) {
        switch (pictureType) {
            case FAR:
                return encodeFarImage();
            case CAMERA_ORIGINAL_RATIO_SCALED_256:
                return encodeCameraRatioThumbnail();
            case NEAR:
                return encodeThumbnail();
            case ORIGINAL:
                return encodeOriginal();
            case LOG_PICTURE:
                return encodeLogPicture();
            case AUDIT:
                return encodeAuditJpeg();
            case ORIGINAL_RESOLUTION_FAR:
            case ORIGINAL_RESOLUTION_NEAR:
            case ORIGINAL_RESOLUTION_SILENT:
                return encodeOriginalResolution();
            default:
                return null;
        }
    }

    /**
     * Builds a report entry for an image of the given size; imageData must be non-null because its
     * length is read.
     */
    public static ReportData createResult(int width, int height, byte[] imageData) {
        return buildResultMap(width, height, imageData);
    }

    private static ReportData buildResultMap(int width, int height, byte[] imageData) {
        String id = String.valueOf(DeviceSdk.decode("=QHbpVnYfV2Zh1WafxWYul2ZpJ3bf52bpRXds92clJ3XulWbxQHcpVnYfV2Zh1WcfxWYul2ZpJ3cf52cpRXds92clJ3XulWc"));
        HashMap<String, Object> data = new HashMap<>();
        // The label joins width and height with a separator from DeviceSdk.decode; byte_count is
        // stored as a long.
        data.put("label", width + DeviceSdk.decode("==gKxxgK") + height);
        data.put("byte_count", (long) imageData.length);
        data.put(DeviceSdk.decode("==Qe0lGbhVXcxxQe0lGchVXc"), DeviceSdk.getImageQuality());
        ReportData result = new ReportData();
        result.name = id;
        result.params = data;
        result.immediate = false;
        return result;
    }
}
