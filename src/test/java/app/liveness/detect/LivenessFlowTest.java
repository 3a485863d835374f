package app.liveness.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a3d20260515.DeviceSdk;

import aai.liveness.activity.LivenessActivity;
import aai.security.DVTokenResult;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.galbenia.vangogh.face.DVTokenClient;
import com.galrinix.android.own.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import http.request.HttpRequestExecutor;
import options.DetectionConfig;
import options.InitOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import standin.StandInServer;
import util.CameraHelper;

/**
 * A liveness run through the screen, behind the licence check (no camera permission is granted,
 * so the screen never starts it; the run begins where the verified models hand over): the
 * controller opens the camera, the NV21 frames the test's camera hands in run through the frame
 * workers and the liveness session to the engine stand-in, and the screen shows what it answers.
 * The app is pointed at the stand-in server (both its sides, its certificate trusted).
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessFlowTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<LivenessActivity> screenController;
    private LivenessActivity screen;
    private ShadowCamera camera;
    private Camera.Size size;
    private StandInServer server;
    private Runnable restoreSsl;

    /** An NV21 frame: flat grey when contrast is 0, else rows striped dark and light. */
    private byte[] frame(int contrast) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            Arrays.fill(data, y * size.width, (y + 1) * size.width, (byte) (128 + ((y / 4) % 2 == 0 ? contrast : -contrast)));
        }
        return data;
    }

    /** Hands the frame in until the condition holds or ten seconds pass. */
    private void feedUntil(byte[] data, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            camera.invokePreviewCallback(data);
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("stage " + screen.stageView.getText() + ", tip " + screen.tipView.getText() + ", heard " + heard);
    }

    private boolean heard(String call) {
        return heard.contains(call);
    }

    /**
     * After the SDK's init, with a back and a front camera and the given stage timeouts, opens the
     * screen; the screen's callback is wrapped so the test hears what it hears. The models are
     * verified: the controller opens the camera and starts the liveness check.
     */
    @Before
    public void openScreen() throws Exception {
        server = StandInServer.start(File.createTempFile("standin", ".log"));
        HttpRequestExecutor.baseUrl = server.httpUrl();
        DeviceSdk.tokenDomain = server.httpsDomain();
        restoreSsl = ReportTestSupport.trust(server);
        // before anything lists the codecs; room for a 4:3 preview up to 640x480
        VideoRecordingTest.addTestEncoder(640 * 480 * 3 / 2);
        InitOptions options = new InitOptions();
        options.regionCode = 1;
        LivenessSdk.init(options, RuntimeEnvironment.getApplication());
        DetectionConfig config = ConfigHolder.getConfig();
        config.firstStageTimeout = 1000;
        config.actionTimeout = 5000;
        config.recordSeconds = 5;
        // the video stays on the device after its upload
        config.videoRetention = 1;
        ConfigHolder.applyConfig(config);
        CaptureResults.clearCache();
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // the camera is detected once per process; each test is a fresh device
        CameraHelper.cameraId = null;
        screenController = Robolectric.buildActivity(LivenessActivity.class).setup();
        screen = screenController.get();

        FaceDetectPresenter presenter = LivenessController.presenterOf(screen.controller);
        LivenessCallback screenCallback = presenter.view;
        LivenessCallback listening = (LivenessCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LivenessCallback.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return method.invoke(screenCallback, args);
                });
        presenter.view = listening;
        Field listener = LivenessController.class.getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(screen.controller, listening);
        // the run's DV token, as the controller hears it
        Field tokenSession = LivenessController.class.getDeclaredField("tokenSession");
        tokenSession.setAccessible(true);
        TokenSession tokens = (TokenSession) tokenSession.get(screen.controller);
        TokenCallback controllerTokens = TokenSession.getListener(tokens);
        Field tokenListener = TokenSession.class.getDeclaredField("listener");
        tokenListener.setAccessible(true);
        tokenListener.set(tokens, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TokenCallback.class},
                (proxy, method, args) -> {
                    if (args != null && args[0] instanceof DVTokenResult) {
                        heard.add(method.getName() + " " + ((DVTokenResult) args[0]).getToken());
                    }
                    return method.invoke(controllerTokens, args);
                }));

        screen.controller.onUpload(0L, 1L, true, "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        size = screen.livenessView.cameraPreview.getPreviewSize();
        camera = shadowOf(screen.livenessView.cameraPreview.getCamera());
    }

    @After
    public void stopServer() {
        server.stop();
        DeviceSdk.tokenDomain = null;
        restoreSsl.run();
    }

    @Test
    public void faceFramesRunThroughTheStepsToASavedImageAndVideo() throws Exception {
        byte[] face = frame(80);
        String blink = screen.getString(R.string.liveness_stage_blink);
        feedUntil(face, () -> blink.contentEquals(screen.stageView.getText()));
        assertTrue(heard.toString(), heard("onLivenessStageChanged [DISTANT]"));
        assertTrue(heard("onDetectionStateChanged [DISTANT_FACE_CAPTURE, MOTION_DETECTION_EYE_BLINK]"));
        assertEquals(screen.getString(R.string.liveness_prompt_ok), screen.tipView.getText().toString());
        assertTrue(heard("onFaceInFrameChanged [true]"));
        // the blink step waits for the eyes to shut while its time runs down
        feedUntil(face, () -> screen.timerView.length() > 0);
        String first = screen.timerView.getText().toString();
        feedUntil(face, () -> !first.contentEquals(screen.timerView.getText()));
        assertEquals(blink, screen.stageView.getText().toString());

        feedUntil(frame(40), screen::isFinishing);
        assertTrue(heard("onLivenessStageChanged [FINAL]"));
        assertTrue(heard("onUploadFaceDataStart"));
        assertTrue(heard.toString(), heard.stream().anyMatch(call -> call.startsWith("onResultReady")));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // the server took the upload: the run passed, so no fallback upload follows
        assertTrue(server.received().contains("POST /sdk/DETECTION"));
        assertTrue(CaptureResults.getErrorCode(), CaptureResults.isSuccess());

        // the best frame of the face capture step, kept as a JPEG
        String image = CaptureResults.getLivenessBase64Str();
        assertNotNull(image);
        byte[] jpeg = Base64.decode(image, Base64.NO_WRAP);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertTrue(bitmap.getWidth() > 0);
        // the run's video holds the camera's frames as the (test) encoder handed them out
        File video = CaptureResults.getVideoFile(screen);
        assertNotNull(video);
        byte[] recorded = Files.readAllBytes(video.toPath());
        int frameSize = size.width * size.height * 3 / 2;
        assertEquals(0, recorded.length % frameSize);
        assertArrayEquals(Arrays.copyOf(face, size.width * size.height), Arrays.copyOf(recorded, size.width * size.height));
    }

    @Test
    public void theRunFetchesItsDvTokenFromTheServer() throws Exception {
        feedUntil(frame(80), () -> heard.stream().anyMatch(call -> call.startsWith("onDvResult ")));
        String token = DVTokenClient.getInstance(RuntimeEnvironment.getApplication()).getDVToken();
        assertFalse(token.isEmpty());
        assertTrue(heard.toString(), heard("onDvResult " + token));
        assertTrue(server.received().contains("\"accessKey\":\"" + screen.getPackageName() + "\""));
    }

    @Test
    public void blankFramesFailTheRunWhenTheStageTimesOut() throws Exception {
        feedUntil(frame(0), screen::isFinishing);
        assertTrue(heard("onDetectionFailed [TIMEOUT, DISTANT]"));
        assertEquals(screen.getString(R.string.liveness_failed_timeout), screen.tipView.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("TIMEOUT", CaptureResults.getErrorCode());
        assertNull(CaptureResults.getLivenessBase64Str());
    }

    @Test
    public void backEndsTheRunAsTheUsersGiveUp() throws Exception {
        String blink = screen.getString(R.string.liveness_stage_blink);
        feedUntil(frame(80), () -> blink.contentEquals(screen.stageView.getText()));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        screenController.pause().stop().destroy();
        assertEquals(LivenessErrorCode.USER_GIVE_UP.name(), CaptureResults.getErrorCode());
        assertNull(screen.livenessView.cameraPreview.getCamera());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
