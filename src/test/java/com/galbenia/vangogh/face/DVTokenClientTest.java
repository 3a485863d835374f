package com.galbenia.vangogh.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ssl.PinnedTrustManager;
import standin.StandInServer;

/** The DV token fetched from the stand-in token server named as the client's custom domain. */
@RunWith(RobolectricTestRunner.class)
public class DVTokenClientTest {
    @Test
    public void initTokenFetchesTheTokenFromTheServer() throws Exception {
        StandInServer server = StandInServer.start(File.createTempFile("standin", ".log"));
        SSLContext defaultContext = SSLContext.getDefault();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[] {new PinnedTrustManager(server.certificate)}, null);
        SSLContext.setDefault(trusting);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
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
            SSLContext.setDefault(defaultContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop();
        }
    }
}
