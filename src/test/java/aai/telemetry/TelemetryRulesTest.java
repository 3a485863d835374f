/*
 * Drives the telemetry reporter against a test harness that counts stored events and records every
 * sent body, checking four rules: events wait for a trigger count, a refused send keeps them, a
 * page's first showing is stored once, and an attribute changed while an event is built does not
 * drop that event. Each test resets the harness and starts a fresh session first. Tracking runs on
 * the monitor's scheduler, so the tests wait by submitting an empty task behind the tracked work
 * and blocking on its result.
 */
package aai.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.liveness.detect.ReportTestSupport;
import app.liveness.detect.TelemetryReporter;
import report.ReportConfig;

/**
 * Rules of storing and sending telemetry events: nothing is sent before enough events are
 * stored, a failed send keeps the events for the next flush, a page's first showing is
 * recorded once, and an attribute set while an event is built loses no event.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryRulesTest {
    private TelemetryReporter reporter;
    private ReportConfig session;

    @Before
    public void setUp() throws Exception {
        ReportTestSupport.reset();
        reporter = TelemetryReporter.getInstance();
        session = ReportTestSupport.startSession("rules-session");
    }

    /**
     * Tracks count events of one name, each with its loop index, then blocks on an empty task on
     * the reporter's scheduler, which is reached through the TelemetryMonitor cast, so the tracked
     * work queued before it has run.
     */
    private void trackAndWait(String name, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            reporter.track(name, Collections.singletonMap("index", (Object) i));
        }
        ((TelemetryMonitor) reporter).scheduler.submit(() -> { }).get();
    }

    /**
     * Counts literal matches: quote escapes any regex characters, and limit -1 keeps trailing
     * empty pieces, so "abab" split on "b" gives three pieces and the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void eventsWaitForTheTriggerCountThenAreSent() throws Exception {
        // events of one name tracked at once, many in the same millisecond, are all kept
        trackAndWait("below_trigger", 14);
        // Fourteen events stay below the trigger, so the upload pass leaves all 14 stored and
        // sends none of them.
        TelemetryBase.uploadPendingFiles(reporter);
        assertEquals(14, ReportTestSupport.storedEvents());
        assertTrue(!ReportTestSupport.allSent().contains("below_trigger"));

        // The fifteenth event reaches the count; the forced flush sends them, and
        // awaitStoredEvents(0) waits until the store is empty.
        trackAndWait("below_trigger", 1);
        reporter.uploadIfNeeded(true);
        ReportTestSupport.awaitStoredEvents(0);
        // Each of the 15 events is counted by its exact JSON name field in the sent bodies.
        assertEquals(15, count(ReportTestSupport.allSent(), "\"event_name\":\"below_trigger\""));
    }

    @Test
    public void failedSendKeepsEventsForTheNextFlush() throws Exception {
        // While the server refuses, 15 events reach the count, yet they stay stored after the
        // upload pass.
        ReportTestSupport.setServerRefusing(true);
        trackAndWait("kept_event", 15);
        TelemetryBase.uploadPendingFiles(reporter);
        assertEquals(15, ReportTestSupport.storedEvents());
        assertTrue(!ReportTestSupport.allSent().contains("kept_event"));

        ReportTestSupport.setServerRefusing(false);
        // With the server accepting again, the flush sends the same 15 events that the refused
        // send kept.
        reporter.uploadIfNeeded(true);
        ReportTestSupport.awaitStoredEvents(0);
        assertEquals(15, count(ReportTestSupport.allSent(), "\"event_name\":\"kept_event\""));
    }

    @Test
    public void firstShowingOfAPageIsRecordedOnce() throws Exception {
        reporter.trackFirstTimeShown("camera_page", session);
        Long first = reporter.getFirstTimeEventTimestamp("camera_page", session);
        // The second call must keep the first timestamp and add no event, so exactly one event is
        // stored once the scheduler drains.
        reporter.trackFirstTimeShown("camera_page", session);
        ((TelemetryMonitor) reporter).scheduler.submit(() -> { }).get();
        assertEquals(first, reporter.getFirstTimeEventTimestamp("camera_page", session));
        assertEquals(1, ReportTestSupport.storedEvents());
    }

    @Test
    public void anAttributeSetWhileAnEventIsBuiltKeepsTheEvent() throws Exception {
        // building opens when the event's JSON reads attribute a on the scheduler thread; set
        // holds that read back until c has been put from the test thread.
        CountDownLatch building = new CountDownLatch(1), set = new CountDownLatch(1);
        // a number attribute: the event's JSON reads it, and this one waits there for the other thread
        session.put("a", new Number() {
            @Override public double doubleValue() {
                building.countDown();
                try {
                    set.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 1;
            }
            @Override public int intValue() { return 1; }
            @Override public long longValue() { return 1; }
            @Override public float floatValue() { return 1; }
        });
        session.put("b", 2);
        reporter.track("attributed_event", session);
        building.await(5, TimeUnit.SECONDS);
        // Put while the event is still being built; the event must still be stored, and only once.
        session.put("c", 3);
        set.countDown();
        ((TelemetryMonitor) reporter).scheduler.submit(() -> { }).get();
        assertEquals(1, ReportTestSupport.storedEvents());
    }
}
