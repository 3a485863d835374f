/*
 * Static entry points that read capture results from DeviceSdk and hand them out as strings,
 * bitmaps, files or lists. Image getters fetch raw bytes and Base64-encode them with NO_WRAP. The
 * Bitmap variants decode that string back to the same bytes before decoding an image, so a null
 * from DeviceSdk stays null at every step. setErrorCode takes a status, an enum or a string and
 * stores a string; most other methods forward straight to DeviceSdk.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;
import audit.AuditImage;
import detection.FaceStatus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptureResults {

    /**
     * Parses the audit JSON array into AuditImage entries. Any failure, such as a missing or
     * non-numeric number field, ends parsing silently and returns the entries read so far, or an
     * empty list.
     */
    public static List<AuditImage> getAuditImageList() {
        String auditList = DeviceSdk.getAuditImageJson();
        List<AuditImage> resultList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(auditList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // optString gives an empty string when the image field is absent, so such an item
                // is still added.
                String imageData = item.optString(DeviceSdk.decode("=U2Zh1WaxU2Zh1Wc"));
                String numberText =
                        item.getString(DeviceSdk.decode("w1WY0NXZtlGdw1WY0NXZtlGd"));
                long number = Long.parseLong(numberText);
                // the value is unused, but a missing or non-boolean entry stops the parsing
                item.getBoolean(
                        DeviceSdk.decode(
                                "==QZnFWbJVWbpRVZ2lGdhxWZSNXaxxQZnFWcJVWcpRVZ2lGdhxWZSNXc"));
                resultList.add(new AuditImage(imageData, number));
            }
        } catch (Exception e) {
        }
        return resultList;
    }

    /**
     * Returns the file named by DeviceSdk inside the app's files directory, or null when the name
     * or the context is null or the file does not exist.
     */
    public static File getVideoFile(Context context) {
        String videoName = DeviceSdk.getVideoFileName();
        if (videoName == null || context == null) {
            return null;
        }
        File videoFile =
                new File(
                        context.getFilesDir()
                                + File.separator
                                + videoName);
        return videoFile.exists() ? videoFile : null;
    }

    public static void setErrorCode(FaceStatus status) {
        DeviceSdk.setErrorCode(status.name());
    }

    public static void setErrorCode(String error) {
        DeviceSdk.setErrorCode(error);
    }

    public static void setErrorCode(LivenessErrorCode errorCode) {
        DeviceSdk.setErrorCode(errorCode.name());
    }

    public static String encodeBase64(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP: the string has no line breaks; the decoders below use the same flag.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static void clearCache() {
        DeviceSdk.clearCache();
    }

    public static String getCameraOriginalBase64Str() {
        return encodeBase64(DeviceSdk.getCameraOriginalImage());
    }

    public static Bitmap getCameraOriginalBitmap() {
        String base64Str = getCameraOriginalBase64Str();
        if (base64Str == null) {
            return null;
        }
        byte[] imageData = Base64.decode(base64Str, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    public static String getErrorCode() {
        return DeviceSdk.getErrorCode();
    }

    public static String getErrorMsg() {
        return DeviceSdk.getErrorMsg();
    }

    public static String getEventId() {
        return DeviceSdk.getEventId();
    }

    public static String getFullFaceBase64Image() {
        return encodeBase64(DeviceSdk.getFullFaceImage());
    }

    public static Bitmap getFullFaceImageBitmap() {
        String base64Str = getFullFaceBase64Image();
        if (base64Str == null) {
            return null;
        }
        byte[] imageData = Base64.decode(base64Str, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * Uses the distant capture and falls back to the silent capture when there is none.
     */
    public static String getLivenessBase64Str() {
        byte[] data =
                DeviceSdk.getCaptureImage(DetectionStep.DISTANT_FACE_CAPTURE.name());
        if (data == null) {
            data =
                    DeviceSdk.getCaptureImage(DetectionStep.SILENT_FACE_CAPTURE.name());
        }
        return encodeBase64(data);
    }

    public static Bitmap getLivenessBitmap() {
        String base64Str = getLivenessBase64Str();
        if (base64Str == null) {
            return null;
        }
        byte[] imageData = Base64.decode(base64Str, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    public static String getLivenessId() {
        return DeviceSdk.getLivenessId();
    }

    public static String getNearBase64Str() {
        return encodeBase64(
                DeviceSdk.getCaptureImage(DetectionStep.NEAR_FACE_CAPTURE.name()));
    }

    public static Bitmap getNearBitmap() {
        String base64Str = getNearBase64Str();
        if (base64Str == null) {
            return null;
        }
        byte[] imageData = Base64.decode(base64Str, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    public static String getTransactionId() {
        return DeviceSdk.getTransactionId();
    }

    public static long getUploadPictureCostMillSeconds() {
        return DeviceSdk.getUploadPictureCostMillSeconds();
    }

    public static boolean isPay() {
        return DeviceSdk.isPay();
    }

    public static boolean isSuccess() {
        return DeviceSdk.isSuccess();
    }

    public static void setErrorMsg(String errorMsg) {
        DeviceSdk.setErrorMsg(errorMsg);
    }
}
