/*
 * Resets and drives shared test state for the report tests. reset must run before each test: it
 * stops the earlier telemetry reporter's scheduled executor, clears its singleton, initialises the
 * SDK core again, deletes stored event files and clears the local server's log and refusal flag.
 * startSession then opens a session on the reporter that getInstance returns. The polling helpers
 * wait for event files or for text to reach the server. The nested StandIn starts one server per
 * JVM and points HttpRequestExecutor's base URL at it.
 */
package app.liveness.detect;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.robolectric.RuntimeEnvironment;

import aai.telemetry.SessionConfig;
import aai.telemetry.TelemetryBase;
import http.request.HttpRequestExecutor;
import ai.advance.sdk.SdkCore;
import report.ReportConfig;
import ssl.PinnedTrustManager;
import standin.StandInServer;
import storage.EventDataType;

/**
 * Shared steps of the report tests: a fresh telemetry reporter per test, a started session, the
 * stored event files and what the local stand-in server received.
 */
public final class ReportTestSupport {
    private ReportTestSupport() {
    }

    /** Stops the previous test's reporter, clears stored events and received requests, and lets the server answer. */
    public static void reset() throws Exception {
        // The reporter singleton is a private static field, reached by reflection; get(null) reads
        // it because it is static.
        Field field = TelemetryReporter.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object previous = field.get(null);
        if (previous != null) {
            // The executor field is declared on TelemetryBase, so it is looked up there and read
            // from the old instance. Shutting it down stops queued flushes from sending during the
            // next test.
            Field flush = TelemetryBase.class.getDeclaredField("scheduledExecutor");
            flush.setAccessible(true);
            ((ScheduledExecutorService) flush.get(previous)).shutdownNow();
        }
        // Leaves no earlier reporter in the singleton field after reset returns.
        field.set(null, null);
        SdkCore.initGuardianSDK(RuntimeEnvironment.getApplication());
        // listFiles gives null when the folder does not exist yet, and the loop is skipped.
        File[] files = eventDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // The first StandIn call also starts the server and sets the base URL. Turning refusal off
        // undoes a test that set it.
        StandIn.reset();
        StandIn.setRefusing(false);
    }

    /** Trusts the server's certificate as the JVM's default; the Runnable restores the defaults. */
    public static Runnable trust(StandInServer server) throws Exception {
        // Both defaults are captured before being replaced, because the returned Runnable needs
        // them; callers run it in a finally block.
        SSLContext defaultContext = SSLContext.getDefault();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trusting = SSLContext.getInstance("TLS");
        // Null key managers and a null random source make the context use its defaults; only the
        // trust manager, pinned to the server's certificate, is replaced.
        trusting.init(null, new TrustManager[] {new PinnedTrustManager(server.certificate)}, null);
        SSLContext.setDefault(trusting);
        // HttpsURLConnection keeps its own default socket factory apart from SSLContext's default,
        // so both are set and both restored.
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        return () -> {
            SSLContext.setDefault(defaultContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        };
    }

    /**
     * Fills a session config with the app's package name, fixed user and channel values and this
     * device's brand and model; only the session id varies between tests.
     */
    public static ReportConfig startSession(String sessionId) {
        SessionConfig config = new SessionConfig();
        config.appId = RuntimeEnvironment.getApplication().getPackageName();
        config.userId = "tester";
        config.brand = Build.BRAND;
        config.model = Build.MODEL;
        config.channelNo = "test";
        config.sessionId = sessionId;
        return TelemetryReporter.getInstance().sessionStart(config);
    }

    private static File eventDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), EventDataType.MIXED_EVENT.directory);
    }

    public static int storedEvents() {
        File[] files = eventDir().listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s, and stops early once the file count matches. It
     * checks once more after the loop, so a miss throws with the actual count.
     */
    public static void awaitStoredEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && storedEvents() != count; i++) {
            Thread.sleep(50);
        }
        if (storedEvents() != count) {
            throw new AssertionError("stored events: " + storedEvents() + ", expected " + count);
        }
    }

    /** Everything the stand-in server received so far, as text. */
    public static String allSent() {
        return StandIn.received();
    }

    /** Waits up to 10 s for the stand-in server to receive text containing {@code part}. */
    public static String awaitSent(String part) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String sent = allSent();
            if (sent.contains(part)) {
                return sent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not sent: " + part + "; received: " + allSent());
    }

    public static void setServerRefusing(boolean refusing) {
        StandIn.setRefusing(refusing);
    }

    /** The report tests' calls on the local stand-in server, started once and named as the base URL. */
    static final class StandIn {
        private static StandInServer server;

        private StandIn() {
        }

        /**
         * Synchronized so that only one server is ever started, however many threads call it. The
         * base URL is set again on every call, even when the server already exists.
         */
        private static synchronized StandInServer server() {
            try {
                if (server == null) {
                    server = StandInServer.start(File.createTempFile("standin", ".log"));
                }
            } catch (Exception e) {
                // Wrapped as unchecked so received and setRefusing need no throws clause.
                throw new IllegalStateException(e);
            }
            HttpRequestExecutor.baseUrl = server.httpUrl();
            return server;
        }

        static void reset() {
            server().reset();
        }

        static String received() {
            return server().received();
        }

        static void setRefusing(boolean refusing) {
            server().setRefusing(refusing);
        }
    }
}
