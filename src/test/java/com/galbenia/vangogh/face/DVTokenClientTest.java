/*
 * Tests the DV token client against a local HTTPS server that each test starts itself.
 * ReportTestSupport.trust makes the JVM accept that server's certificate, and a finally block
 * restores the defaults and stops the server. One test fetches a token through initToken and
 * checks the callback and the request body. Another shows how a two-label custom domain sets both
 * the endpoint and the fallback URL. The bridge test checks that DVJS2Native passes the token,
 * through a task posted to the page, only to a page loaded from the native env origin.
 */
package com.galbenia.vangogh.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.galbenia.vangogh.storage.local.DVJS2Native;
import com.selnera.EndpointManager;
import com.selnera.TokenManager;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.liveness.detect.ReportTestSupport;
import standin.StandInServer;

/** The DV token fetched from the stand-in token server named as the client's custom domain, and handed to pages. */
@RunWith(RobolectricTestRunner.class)
public class DVTokenClientTest {
    @Test
    public void initTokenFetchesTheTokenFromTheServer() throws Exception {
        // A separate server from ReportTestSupport's shared one, so its received log holds only
        // this test's requests.
        StandInServer server = StandInServer.start(File.createTempFile("standin", ".log"));
        Runnable restoreSsl = ReportTestSupport.trust(server);
        try {
            DVTokenClient client = DVTokenClient.getInstance(RuntimeEnvironment.getApplication());
            // Points the client at the local server's HTTPS host.
            client.setDVCustomDomain(server.httpsDomain());
            BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
            // initToken returns true when the fetch starts; the answer arrives later, possibly on
            // another thread, so a one-slot queue carries it.
            assertTrue(client.initToken("access-1", "secret-1", null, (token, code) -> answers.add(code + " " + token)));

            // Returns null after 10 s without an answer, which then fails the equality check
            // below.
            String answer = answers.poll(10, TimeUnit.SECONDS);
            assertFalse(client.getDVToken().isEmpty());
            // The callback gets code 0 and the same token the client now holds.
            assertEquals("0 " + client.getDVToken(), answer);
            assertTrue(server.received().contains("\"accessKey\":\"access-1\""));
        } finally {
            restoreSsl.run();
            server.stop();
        }
    }

    @Test
    public void twoLabelCustomDomainIsTheEndpointAndTheFallback() {
        Application app = RuntimeEnvironment.getApplication();
        // "example.com" has two labels, and it becomes both the endpoint at index 0 and the
        // fallback, with https added.
        DVTokenClient.getInstance(app).setDVCustomDomain("example.com");

        assertEquals("https://example.com", EndpointManager.getInstance(app).getUrl(0));
        assertEquals("https://example.com", EndpointManager.getInstance(app).getFallbackUrl());
    }

    /** A page loaded from url whose posted tasks wait in posted. */
    private static WebView pageAt(Application app, String url, BlockingQueue<Runnable> posted) {
        // post is overridden so tasks wait in the queue instead of running on the main looper; the
        // test runs them itself.
        WebView page = new WebView(app) {
            @Override
            public boolean post(Runnable action) {
                // The queue holds one task, so add would throw on a second post; each test polls
                // after every initToken call to keep it empty.
                return posted.add(action);
            }
        };
        page.loadUrl(url);
        return page;
    }

    @Test
    public void bridgeHandsTheTokenOnlyToAPageFromTheNativeEnv() throws Exception {
        StandInServer server = StandInServer.start(File.createTempFile("standin", ".log"));
        Runnable restoreSsl = ReportTestSupport.trust(server);
        try {
            Application app = RuntimeEnvironment.getApplication();
            DVTokenClient.getInstance(app).setDVCustomDomain(server.httpsDomain());
            TokenManager.getInstance().setAccessKey("access-1");
            TokenManager.getInstance().setSecret("secret-1");
            // The native env is the server's own HTTPS origin, the same origin the first page is
            // loaded from.
            String nativeEnv = "https://" + server.httpsDomain();
            BlockingQueue<Runnable> posted = new ArrayBlockingQueue<>(1);
            WebView page = pageAt(app, nativeEnv + "/page.html", posted);
            new DVJS2Native(app, page).initToken("cb", nativeEnv, null);
            // Runs the posted task on the test thread; a missing post within 10 s gives null and a
            // NullPointerException here.
            posted.poll(10, TimeUnit.SECONDS).run();
            String token = DVTokenClient.getInstance(app).getDVToken();
            assertFalse(token.isEmpty());
            // The script passes the token, two empty strings and the callback name "cb" to a
            // window function.
            assertEquals("window.dvEdgeRapahel_GetNativeToken('" + token + "', '', '', cb);", shadowOf(page).getLastEvaluatedJavascript());

            // Same native env, but the page comes from another origin.
            WebView other = pageAt(app, "https://other.example/page.html", posted);
            new DVJS2Native(app, other).initToken("cb", nativeEnv, null);
            posted.poll(10, TimeUnit.SECONDS).run();
            // A task is still posted and run, but it evaluates no script for this page.
            assertNull(shadowOf(other).getLastEvaluatedJavascript());
        } finally {
            restoreSsl.run();
            server.stop();
        }
    }
}
