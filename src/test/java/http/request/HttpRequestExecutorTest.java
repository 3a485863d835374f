/*
 * Sends requests through HttpRequestExecutor to a local test server and checks the results. The
 * post helper builds each request with a five-second timeout and one interceptor. The tests cover
 * a multipart upload, UTF-8 JSON, an error answer with status 200, a refused connection and
 * certificate pinning over HTTPS.
 */
package http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aai.liveness.http.entity.ResultEntity;
import body.BodyPart;
import body.BytesBody;
import body.BytesBodyBuilder;
import body.RequestBody;
import body.TextBody;
import body.TextBodyBuilder;
import config.RequestConfig;
import imaging.JsonUtils;
import interceptor.Interceptor;
import request.RequestBuilder;
import ssl.SslSocketFactoryCache;
import standin.StandInServer;

/** Requests through the executor to the local stand-in server, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestExecutorTest {
    private static StandInServer server;

    /** Started in the test environment, so its TLS is the one the client uses. */
    @Before
    public void startServer() throws Exception {
        // @Before runs before each test, so this guard keeps a single server for the whole class.
        if (server != null) {
            return;
        }
        server = StandInServer.start(File.createTempFile("standin", ".log"));
        // With the static base URL set, tests can pass bare names such as DETECTION instead of
        // full URLs.
        HttpRequestExecutor.baseUrl = server.httpUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static HttpResult post(String url, RequestBody body, String certificate) {
        RequestBuilder builder = new RequestBuilder(5);
        builder.url = url;
        builder.body = body;
        builder.certificate = certificate;
        RequestConfig config = new RequestConfig();
        config.timeoutMillis = 5000;
        config.interceptors.add(new Interceptor());
        return new HttpRequestExecutor(config).execute(new HttpRequest(builder));
    }

    private static TextBody text(String text) {
        TextBodyBuilder builder = new TextBodyBuilder();
        builder.text = text;
        return new TextBody(builder);
    }

    @Test
    public void multipartUploadArrivesAsAFilePart() {
        BytesBodyBuilder builder = new BytesBodyBuilder();
        // A four-byte file, so the server's echo of the part must report size 4 and the cost
        // details a content length of 4.
        builder.parts.add(new BodyPart("image", "face.jpg", "image/jpeg", new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2}));
        HttpResult result = post("LIVENESS_DATA", new BytesBody(builder), null);
        ResultEntity entity = JsonUtils.parseResult(result.response);
        assertTrue(entity.success);
        // Using the message as the assertion text shows what the server echoed when the check
        // fails.
        assertTrue(entity.message, entity.message.contains("\"filename\":\"face.jpg\",\"type\":\"image/jpeg\",\"size\":4"));
        assertEquals(4, result.costDetails.contentLength);
    }

    @Test
    public void nonAsciiJsonArrivesAsUtf8() {
        // Any step that does not use UTF-8 would mangle these characters, so finding the exact
        // string in what the server received shows UTF-8 was used all the way through.
        String json = "{\"name\":\"Zoë 東京\"}";
        assertTrue(JsonUtils.parseResult(post("DETECTION", text(json), null).response).success);
        assertTrue(server.received().contains(json));
    }

    @Test
    public void answerWithAnErrorCodeKeepsItsBodyAndMessage() {
        // The token endpoint without credentials answers HTTP 200 with an error body, and the
        // executor must keep both the body and its message.
        HttpResult result = post("token", text("{\"user\":\"x\"}"), null);
        assertEquals(200, result.costDetails.httpCode);
        assertEquals("accessKey and secret are needed", result.costDetails.failedMessage);
        assertEquals("MISSING_KEYS", JsonUtils.parseResult(result.response).token);
    }

    @Test
    public void refusedConnectionIsReportedAsMinusTwo() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpResult result = post("http://127.0.0.1:" + port + "/DETECTION", text("{}"), null);
        // -2 marks a request that got no HTTP answer, and the response stays null.
        assertEquals(-2, result.costDetails.httpCode);
        assertNull(result.response);
    }

    @Test
    public void httpsAnswersOnlyThroughThePinnedCertificate() throws Exception {
        String url = "https://" + server.httpsDomain() + "/DETECTION";
        // Clearing the cache makes the post build its socket factory from the certificate passed
        // in instead of reusing one pinned earlier.
        SslSocketFactoryCache.factories.clear();
        assertTrue(JsonUtils.parseResult(post(url, text("{}"), server.certificate).response).success);

        // A second server brings its own certificate; only that certificate is needed, so the
        // server is stopped at once.
        StandInServer other = StandInServer.start(File.createTempFile("standin", ".log"));
        other.stop();
        SslSocketFactoryCache.factories.clear();
        // The first server's certificate does not match the pinned one, so the handshake fails and
        // is reported as -2.
        assertEquals(-2, post(url, text("{}"), other.certificate).costDetails.httpCode);
    }
}
