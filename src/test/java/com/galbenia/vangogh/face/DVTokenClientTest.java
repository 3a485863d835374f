package com.galbenia.vangogh.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The DV token fetched from the stand-in token server named as the client's custom domain. */
@RunWith(RobolectricTestRunner.class)
public class DVTokenClientTest {
    @Test
    public void initTokenFetchesTheTokenFromTheServer() throws Exception {
        StandInServer server = StandInServer.start(File.createTempFile("standin", ".log"));
        Runnable restoreSsl = ReportTestSupport.trust(server);
        try {
            DVTokenClient client = DVTokenClient.getInstance(RuntimeEnvironment.getApplication());
            client.setDVCustomDomain(server.httpsDomain());
            BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
            assertTrue(client.initToken("access-1", "secret-1", null, (token, code) -> answers.add(code + " " + token)));

            String answer = answers.poll(10, TimeUnit.SECONDS);
            assertFalse(client.getDVToken().isEmpty());
            assertEquals("0 " + client.getDVToken(), answer);
            assertTrue(server.received().contains("\"accessKey\":\"access-1\""));
        } finally {
            restoreSsl.run();
            server.stop();
        }
    }
}
