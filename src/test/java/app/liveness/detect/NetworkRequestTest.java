package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aai.liveness.http.entity.ResultEntity;
import http.request.HttpRequestExecutor;
import http.request.HttpResult;
import imaging.JsonUtils;
import report.ReportConfig;
import standin.StandInServer;

/** The SDK's JSON request and image upload, answered by the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(File.createTempFile("standin", ".log"));
        HttpRequestExecutor.baseUrl = server.httpUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void jsonRequestAndImageUploadGetTheServersAnswers() {
        ReportConfig config = new ReportConfig("net-session");
        Pair<HttpResult, Integer> json = NetworkRequest.sendText(TrackingEvent.LICENSE, "{\"account\":\"a-1\"}", config);
        ResultEntity answer = JsonUtils.parseResult(json.first.response);
        assertTrue(answer.success);
        assertEquals("{\"account\":\"a-1\"}", answer.message);
        assertEquals(16, answer.faceImage.length());

        Pair<HttpResult, Integer> image = NetworkRequest.sendMultipart(TrackingEvent.DETECTION, "image", "face.jpg",
                new byte[] {(byte) 0xff, (byte) 0xd8, 7}, config);
        answer = JsonUtils.parseResult(image.first.response);
        assertTrue(answer.success);
        assertTrue(answer.message, answer.message.contains("\"name\":\"image\",\"filename\":\"face.jpg\""));
        assertTrue(server.received().contains("/DETECTION multipart/form-data; boundary=esu2fhj1C0QmBl2Z"));
    }
}
