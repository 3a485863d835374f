/*
 * Feeds synthetic processed frames into FaceDetectPresenter and watches a recording view and a
 * listener to check when the prompt changes and which stages time out. Each frame carries a
 * detector result in JSON, with its error code, face-detected flag and stage set per call. feed
 * passes frames to onFrameResult and drains the main looper after each one, so the view updates
 * the presenter posts have run before the asserts. The prompt's quiet time is set by reflection on
 * the presenter's private lastFrameTime field.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import detection.ErrorCode;
import detection.LivenessStage;

/** The prompt and stage-timeout rules the presenter applies to every processed frame. */
@RunWith(RobolectricTestRunner.class)
public class DetectionRulesTest {

    /**
     * Each onPromptCodeChanged call as "from>to", in call order.
     */
    private final List<String> codeChanges = new ArrayList<>();
    private final RecordingLivenessCallback view = new RecordingLivenessCallback();
    private final FaceDetectPresenter presenter = new FaceDetectPresenter(RuntimeEnvironment.getApplication(),
            new LivenessListener() {
                @Override public void onFaceGuideChanged(String faceGuide, DetectionStep step) { }
                @Override public void onPromptCodeChanged(ErrorCode from, ErrorCode to) { codeChanges.add(from + ">" + to); }
                @Override public void onFaceDataUploadStarted() { }
            }, view);

    /** A processed frame as the detector describes it; the keys are the ones CaptureStats reads. */
    static CaptureImage frame(ErrorCode code, boolean faceDetected, LivenessStage stage) throws Exception {
        JSONObject json = new JSONObject();
        json.put("==QZk92YxxQZk92Y", code.name());
        json.put("=U2ZhR3UyV3YxU2ZhR3UyV3Y", DetectionStep.DISTANT_FACE_CALIBRATE.name());
        json.put("ldWY0NFd4VmbldWY0NFd4Vmc", DetectionStep.DISTANT_FACE_CALIBRATE.name());
        json.put("=UGc5RlbvlGdjVGdlREd4VmbxUGc5RlcvlGdjVGdlREd4Vmc", stage.name());
        json.put("=8mZulUZjFmZx8mZulUZjFmZ", "");
        json.put("=QWZz9GbDVWeFNXaxQWZz9GcDVWeFNXc", faceDetected);
        // A 2x2 frame of six bytes, the NV21 size 2*2*3/2; only its recorded stats matter to the
        // presenter here.
        CaptureImage image = new CaptureImage(new PreviewFrame(new byte[6], 2, 2, 0, false));
        image.recordStats(json.toString(), System.currentTimeMillis());
        return image;
    }

    private void feed(ErrorCode code, boolean faceDetected, LivenessStage stage, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            presenter.onFrameResult(frame(code, faceDetected, stage));
            // Drains the work the presenter posted to the main looper, so the view has seen this
            // frame before the next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sets when the view last showed a prompt, the time the presenter's quiet time counts from. */
    private void lastPromptAt(long time) throws Exception {
        // Reflection reaches the private field: 0 puts the last prompt long past, so the quiet
        // time has passed, and Long.MAX_VALUE keeps the quiet time from ever passing.
        Field field = FaceDetectPresenter.class.getDeclaredField("lastFrameTime");
        field.setAccessible(true);
        field.setLong(presenter, time);
    }

    private int prompts(String code) {
        int n = 0;
        for (String call : view.snapshot()) {
            if (call.equals("prompt " + code)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void promptSwitchesOnlyAfterRepeatsAndQuietTime() throws Exception {
        // frames where no face was detected give no prompt at all
        feed(ErrorCode.ERROR_FACEMISSING, false, LivenessStage.INIT, 3);
        assertEquals(0, prompts("ERROR_FACEMISSING"));
        // the first code is shown at once
        feed(ErrorCode.ERROR_FACEMISSING, true, LivenessStage.INIT, 1);
        assertEquals(1, prompts("ERROR_FACEMISSING"));
        // The first change reports null as the code it replaced.
        assertEquals("null>ERROR_FACEMISSING", codeChanges.get(0));
        // eye occlusion must repeat more than 3 times, and not within 300 ms of the last prompt
        lastPromptAt(0);
        // Four frames of the new code, with the quiet time long past, still show no prompt.
        feed(ErrorCode.WARN_EYE_OCCLUSION, true, LivenessStage.INIT, 4);
        assertEquals(0, prompts("WARN_EYE_OCCLUSION"));
        lastPromptAt(Long.MAX_VALUE);
        // A fifth repeat, with the last prompt set in the far future, is held back by the quiet
        // time.
        feed(ErrorCode.WARN_EYE_OCCLUSION, true, LivenessStage.INIT, 1);
        assertEquals(0, prompts("WARN_EYE_OCCLUSION"));
        lastPromptAt(0);
        // A sixth repeat, with the quiet time passed again, shows the prompt once.
        feed(ErrorCode.WARN_EYE_OCCLUSION, true, LivenessStage.INIT, 1);
        assertEquals(1, prompts("WARN_EYE_OCCLUSION"));
        // once shown, the same code is not shown again
        lastPromptAt(0);
        // Five more frames of the code already shown add no second prompt.
        feed(ErrorCode.WARN_EYE_OCCLUSION, true, LivenessStage.INIT, 5);
        assertEquals(1, prompts("WARN_EYE_OCCLUSION"));
    }

    @Test
    public void onlyActionStagesTimeOutAndCountDown() throws Exception {
        presenter.onStageChanged(LivenessStage.INIT);
        // lastActionTime 1 lies far in the past, so any stage that can time out already has.
        presenter.lastActionTime = 1;
        // INIT and FINAL never time out here, while BLINK does.
        assertFalse(presenter.isStageTimedOut(LivenessStage.INIT));
        assertFalse(presenter.isStageTimedOut(LivenessStage.FINAL));
        assertTrue(presenter.isStageTimedOut(LivenessStage.BLINK));
        // Action stages share one timeout value, checked here with MOUTH against POS_YAW.
        assertEquals(presenter.getStageTimeout(LivenessStage.MOUTH), presenter.getStageTimeout(LivenessStage.POS_YAW));

        presenter.onStageChanged(LivenessStage.BLINK);
        // After onStageChanged(BLINK), that stage is no longer timed out.
        assertFalse(presenter.isStageTimedOut(LivenessStage.BLINK));
        feed(ErrorCode.OK, true, LivenessStage.INIT, 1);
        // A frame at INIT shows no remaining-time countdown; only a frame in an action stage such
        // as BLINK shows it, together with the stage.
        assertFalse(view.has("remaining"));
        feed(ErrorCode.OK, true, LivenessStage.BLINK, 1);
        assertTrue(view.has("remaining"));
        assertTrue(view.has("stage BLINK"));
    }
}
