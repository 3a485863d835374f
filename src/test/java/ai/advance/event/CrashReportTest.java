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
 * A crash caught by the SDK's handler is stored as a report of the running session, sent to the
 * local stand-in server, and handed on to the app's own handler.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final List<Throwable> forwarded = new ArrayList<>();
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        ReportTestSupport.reset();
        TelemetryMonitor.setMonitorActive(false);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> forwarded.add(error));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void caughtCrashIsReportedAndSent() throws Exception {
        ReportTestSupport.startSession("crash-session-1");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReportHandler);

        IllegalStateException crash = new IllegalStateException("camera gone away");
        handler.uncaughtException(Thread.currentThread(), crash);

        String sent = ReportTestSupport.awaitSent("camera gone away");
        assertTrue(sent, sent.contains("sdk_crashed"));
        assertTrue(sent, sent.contains("crash-session-1"));
        assertTrue(sent, sent.contains(CrashReportTest.class.getName()));
        assertEquals(1, forwarded.size());
        assertSame(crash, forwarded.get(0));

        // Only the first crash is reported; later ones still reach the app's handler.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
        assertEquals(2, forwarded.size());
        Thread.sleep(1500);
        assertTrue(!ReportTestSupport.allSent().contains("second crash"));
    }
}
