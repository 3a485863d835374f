package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import detection.ErrorCode;
import detection.LivenessStage;
import report.ReportConfig;
import report.ReportData;

/**
 * A liveness run reported through ReportTracker, called the way LivenessController calls it,
 * ends up at the local stand-in server with the run's session and activity and the device's
 * details; a step's result event tells how long the step was shown; a tip on a frame without a
 * face is reported; a flow left before its first stage still reports its end.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessRunReportTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        ReportTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void runReportIsSentToTheStandIn() throws Exception {
        ReportConfig session = ReportTestSupport.startSession("run-session-7");
        ReportTracker tracker = new ReportTracker(activity, session);
        tracker.onCameraStarted();
        tracker.incrementPageCount();
        for (int i = 0; i < 8; i++) {
            tracker.onActivityResumed(activity);
            tracker.onActivityPaused(activity);
        }
        tracker.incrementInteractCount();
        tracker.onCameraReady();

        ReportTestSupport.awaitSent("run-session-7");
        ReportTestSupport.awaitSent(activity.getClass().getName());
        String sent = ReportTestSupport.awaitSent("finger_print");
        assertTrue(sent, sent.contains(Build.FINGERPRINT));
    }

    @Test
    public void stepResultReportsTheTimeSinceTheStepWasFirstShown() throws Exception {
        SessionController steps = new SessionController(activity, ReportTestSupport.startSession("step-session"));
        steps.onFrameProcessed(DetectionRulesTest.frame(ErrorCode.OK, true, LivenessStage.INIT));
        FrameRecord record = new FrameRecord();
        record.step = DetectionStep.DISTANT_FACE_CALIBRATE;
        ReportData result = SessionController.createDetectionResultEvent(steps, record);
        assertTrue(result.params.toString(), result.params.containsKey("cost_in_milli_seconds"));
    }

    @Test
    public void aTipOnAFrameWithoutAFaceIsReported() throws Exception {
        ReportTracker tracker = new ReportTracker(activity, ReportTestSupport.startSession("tip-session"));
        byte[] data = new byte[320 * 240 * 3 / 2];
        Arrays.fill(data, (byte) 120);
        CaptureImage image = new CaptureImage(new PreviewFrame(data, 320, 240, 0, false));
        image.captureFrame();
        // the detector finds no face and asks for a tip
        image.recordStats(new JSONObject()
                .put("==QZk92YxxQZk92Y", ErrorCode.ERROR_FACEMISSING.name())
                .put("=U2ZhR3UyV3YxU2ZhR3UyV3Y", DetectionStep.DISTANT_FACE_CALIBRATE.name())
                .put("ldWY0NFd4VmbldWY0NFd4Vmc", DetectionStep.DISTANT_FACE_CALIBRATE.name())
                .put("=8mZulUZjFmZx8mZulUZjFmZ", "")
                .put("=Q3boNHch52cxQ3coNHch52c", true).toString(), System.currentTimeMillis());
        tracker.onSessionEvent(image);
        tracker.onSessionEvent(image);
        // the tip's event, as the tracker queues it on the label's first sighting
        ReportData tip = new DeferredTask(image.getStats(), 1).buildReport();
        assertEquals("error_facemissing", tip.params.get("label"));
    }

    @Test
    public void flowLeftBeforeItsFirstStageReportsItsEnd() throws Exception {
        SessionController steps = new SessionController(activity, ReportTestSupport.startSession("left-session"));
        ReportData finished = SessionController.createFlowFinishedEvent(steps);
        assertEquals(LivenessEvent.liveness_frontend_flow_finished.name(), finished.name);
    }
}
