package ai.advance.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aai.telemetry.TelemetryMonitor;
import app.liveness.detect.ReportTestSupport;

/**
 * A crash uncaught on a thread goes to the SDK's handler, is stored as a report of the running
 * session, sent to the local stand-in server, and handed on to the app's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final List<Throwable> forwarded = new ArrayList<>();
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        ReportTestSupport.reset();
        TelemetryMonitor.setCrashReported(false);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> forwarded.add(error));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    private static void crashOnAThread(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtCrashIsReportedSentAndHandedOn() throws Exception {
        // a second run's session installs the handler again
        ReportTestSupport.startSession("crash-session-0");
        ReportTestSupport.startSession("crash-session-1");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);

        IllegalStateException crash = new IllegalStateException("camera gone away");
        crashOnAThread(crash);

        String sent = ReportTestSupport.allSent();
        assertTrue(sent, sent.contains("camera gone away"));
        assertTrue(sent, sent.contains("sdk_crashed"));
        assertTrue(sent, sent.contains("crash-session-1"));
        assertTrue(sent, sent.contains(CrashReportTest.class.getName()));
        assertEquals(1, forwarded.size());
        assertSame(crash, forwarded.get(0));

        // Only the first crash is reported; later ones still reach the app's handler.
        crashOnAThread(new IllegalStateException("second crash"));
        assertEquals(2, forwarded.size());
        assertTrue(!ReportTestSupport.allSent().contains("second crash"));
    }

    @Test
    public void refusedCrashReportStaysStoredForALaterBatch() throws Exception {
        ReportTestSupport.startSession("crash-session-2");
        ReportTestSupport.setServerRefusing(true);
        crashOnAThread(new IllegalStateException("crash while refused"));
        assertEquals(1, forwarded.size());
        assertEquals(1, ReportTestSupport.storedEvents());
    }
}
