package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import detection.FaceStatus;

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
        CaptureStats stats = new CaptureStats(answer("ERROR_FACEMISSING", "INIT", "INIT").toString());
        assertEquals(FaceStatus.FACEMISSING, stats.getFaceStatus());
        assertFalse(stats.stepCompleted);
    }

    @Test
    public void passedStepCompletesAndUnknownCodeStaysUndefined() throws Exception {
        CaptureStats stats = new CaptureStats(answer("NOT_A_CODE", "INIT", "FINAL").toString());
        assertNull(stats.errorCode);
        assertEquals(FaceStatus.UNDEFINED, stats.getFaceStatus());
        assertTrue(stats.stepCompleted);
    }

    @Test
    public void unknownStepAbortsTheRestOfTheParse() throws Exception {
        JSONObject json = answer("OK", "NO_SUCH_STEP", "FINAL");
        json.put("kV2ZuFGaDV2ZhR3ckV2ZuFGcDV2ZhR3c", true);
        CaptureStats stats = new CaptureStats(json.toString());
        assertNull(stats.finalStep);
        assertFalse(stats.faceFound);
    }
}
