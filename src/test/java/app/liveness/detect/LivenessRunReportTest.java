package app.liveness.detect;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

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
 * details; a step's result event tells how long the step was shown.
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
        record.meta = DetectionStep.DISTANT_FACE_CALIBRATE;
        ReportData result = SessionController.createDetectionResultEvent(steps, record);
        assertTrue(result.params.toString(), result.params.containsKey("cost_in_milli_seconds"));
    }
}
