/*
 * Builds a detected face's description from a JSON object: two scale factors, a score, three head
 * angles, the face rectangle, optional crop, bounds and inner rectangles, and landmark points. The
 * constructor reads the fields in a fixed order and sets valid only when the whole parse finishes
 * without an exception, so any failure leaves the later fields at their defaults. parseRect turns
 * a four-number array into a RectF.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceResult {
    private float pitch = 0.0F;
    private float yaw = 0.0F;
    private float roll = 0.0F;
    public RectF boundsRect;
    public RectF cropRect;
    public RectF faceRect;
    public RectF innerRect;
    public PointF[] landmarks;
    public float score = 0.0F;
    /** The capture cost of the frame this face was found in, set by CaptureImage.recordStats. */
    public float captureCostMillis;
    public float scaleX = -1;
    public float scaleY = -1;
    public boolean valid = false;

    /**
     * Returns null unless the key holds an array of exactly four numbers, read as left, top,
     * right, bottom; a missing or wrong-length array is not an error here, so an absent optional
     * rectangle stays null without making the face invalid.
     */
    private static RectF parseRect(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null && jsonArray.length() == 4) {
            RectF rectF = new RectF();
            rectF.left = (float) jsonArray.optDouble(0);
            rectF.top = (float) jsonArray.optDouble(1);
            rectF.right = (float) jsonArray.optDouble(2);
            rectF.bottom = (float) jsonArray.optDouble(3);
            return rectF;
        } else {
            return null;
        }
    }

    public FaceResult(JSONObject object) {
        // faceRect is allocated before the try, so it is non-null even when parsing fails, keeping
        // zero coordinates if the face array is missing.
        faceRect = new RectF();
        try {
            // Read scalar values from the JSON object
            scaleX = (float) object.optDouble(DeviceSdk.decodeString("==gYvJHUkV2cvx2QllXZxxgYvJHUkV2cvx2QllXZ"));
            scaleY = (float) object.optDouble(DeviceSdk.decodeString("==gYvJHUuVGcPhGd19WbxxgYvJHUuVGcPhGd19Wc"));
            score = (float) object.optDouble(DeviceSdk.decodeString("=kHdpxWY1FVZjFmZxkHdpxWY1FVZjFmZ"));
            pitch = (float) object.optDouble(DeviceSdk.decodeString("3FWe3FWe"));
            yaw = (float) object.optDouble(DeviceSdk.decodeString("=g2Y0lGcxg2Y0lGc"));
            roll = (float) object.optDouble(DeviceSdk.decodeString("==Abs9mcxxAcs9mc"));
            // Parse the face rectangle (bounding box) from JSON
            JSONArray faceRectArray = object.optJSONArray(DeviceSdk.decodeString("49mYn5Wak5WdvJUZjFmZ49mYn5Wck5WdvJUZjFmZ"));
            // A missing face array throws here, and the catch below silently skips every later
            // field, leaving crop, bounds, inner rects and landmarks null and valid false.
            faceRect.left = (float) faceRectArray.optDouble(0);
            faceRect.top = (float) faceRectArray.optDouble(1);
            faceRect.right = (float) faceRectArray.optDouble(2);
            faceRect.bottom = (float) faceRectArray.optDouble(3);
            cropRect = parseRect(object, DeviceSdk.decodeString("=Q3YlJVZ5VEdmVGbxQ3YlJVZ5VEdmVGc"));
            boundsRect = parseRect(object, DeviceSdk.decodeString("0NWZSVWeFRHanlmc0NWZSVWeFRHcnlmc"));
            innerRect = parseRect(object, DeviceSdk.decodeString("0NWZShGd19Wb0NWZShGd19Wc"));
            // Parse landmark points stored as consecutive x, y pairs
            JSONArray landmarksArray = object.optJSONArray(DeviceSdk.decodeString("=smch1GZuFGbxsmch1GZuFGc"));
            // An odd element count leaves landmarks null while valid still becomes true; with 10
            // numbers, 5 points are built, point 2 taking indices 4 and 5.
            if (landmarksArray != null && landmarksArray.length() % 2 == 0) {
                landmarks = new PointF[landmarksArray.length() / 2];
                int index = 0;
                for (int i = 0; i < landmarksArray.length() / 2; i++) {
                    landmarks[i] = new PointF();
                    landmarks[i].x = (float) landmarksArray.optDouble(index);
                    landmarks[i].y = (float) landmarksArray.optDouble(index + 1);
                    index += 2;
                }
            }
            valid = true;
        } catch (Exception ignored) {
        }
    }
}
