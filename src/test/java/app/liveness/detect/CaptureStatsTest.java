/*
 * Feeds engine answers to CaptureStats and checks the face status, step completion, error code,
 * final step and face box it derives. Each answer is a JSON object under the detector's fixed
 * keys. The answer helper fills in the error code, start step, end step and an empty face field,
 * and each test adds or overwrites keys on the object it returns.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import detection.FaceStatus;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which a frame's engine answer becomes the flow's face status and step. */
@RunWith(RobolectricTestRunner.class)
public class CaptureStatsTest {
    private static JSONObject answer(String code, String init, String end) throws Exception {
        JSONObject json = new JSONObject();
        json.put("==QZk92YxxQZk92Y", code);
        json.put("=U2ZhR3UyV3YxU2ZhR3UyV3Y", init);
        json.put("ldWY0NFd4VmbldWY0NFd4Vmc", end);
        json.put("=8mZulUZjFmZx8mZulUZjFmZ", "");
        return json;
    }

    @Test
    public void noFaceAnswerGivesFaceMissingAndKeepsTheStep() throws Exception {
        // A no-face code maps to FACEMISSING, and equal start and end steps leave stepCompleted
        // false.
        CaptureStats stats = new CaptureStats(answer("ERROR_FACEMISSING", "INIT", "INIT").toString());
        assertEquals(FaceStatus.FACEMISSING, stats.getFaceStatus());
        assertFalse(stats.stepCompleted);
    }

    @Test
    public void passedStepCompletesAndUnknownCodeStaysUndefined() throws Exception {
        // A code that matches no known value leaves errorCode null and the status UNDEFINED, while
        // differing start and end steps still mark the step completed.
        CaptureStats stats = new CaptureStats(answer("NOT_A_CODE", "INIT", "FINAL").toString());
        assertNull(stats.errorCode);
        assertEquals(FaceStatus.UNDEFINED, stats.getFaceStatus());
        assertTrue(stats.stepCompleted);
    }

    @Test
    public void unknownStepAbortsTheRestOfTheParse() throws Exception {
        // An unrecognised start step stops the parse before the final step and the added true flag
        // are read, so both keep their defaults.
        JSONObject json = answer("OK", "NO_SUCH_STEP", "FINAL");
        json.put("kV2ZuFGaDV2ZhR3ckV2ZuFGcDV2ZhR3c", true);
        CaptureStats stats = new CaptureStats(json.toString());
        assertNull(stats.finalStep);
        assertFalse(stats.faceFound);
    }

    @Test
    public void answerWithAFaceBoxGivesAValidFace() throws Exception {
        JSONObject json = answer("OK", "INIT", "INIT");
        // The face field is itself a JSON string whose box array gives the rectangle, so left is
        // its first number, 100, and the face is marked valid.
        json.put("=8mZulUZjFmZx8mZulUZjFmZ", new JSONObject()
                .put("49mYn5Wak5WdvJUZjFmZ49mYn5Wck5WdvJUZjFmZ", new JSONArray(Arrays.asList(100, 60, 200, 180))).toString());
        CaptureStats stats = new CaptureStats(json.toString());
        assertEquals(100f, stats.extraInfo.faceRect.left, 0f);
        assertTrue(stats.extraInfo.valid);
    }
}
