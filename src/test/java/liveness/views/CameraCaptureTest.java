/*
 * Drives the camera views inside LivenessActivity with Robolectric's shadowed cameras. One test
 * opens the front preview and checks its chosen size, its layout, and that a preview frame reaches
 * the callback along with that size. The other starts detection so that the back camera view
 * opens, takes frames and then releases and detaches itself. @Before registers a back camera at id
 * 0 and a front camera at id 1 before the activity is built.
 */
package liveness.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aai.liveness.activity.LivenessActivity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import camera.CameraCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The screen's cameras (no camera permission is granted, so the screen's licence check never
 * runs and closes them): the preview hands each frame on at its chosen size, the back camera
 * grabs one frame.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    private LivenessActivity activity;

    @Before
    public void screen() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The tests later expect these ids as the opened camera ids, so the back camera must stay
        // 0 and the front camera 1.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        activity = Robolectric.buildActivity(LivenessActivity.class).setup().get();
    }

    @Test
    public void previewOpensAtChosenSizeResizesAndHandsFramesOn() {
        CameraPreviewView preview = activity.livenessView.cameraPreview;
        List<String> seen = new ArrayList<>();
        // The callbacks record into seen in call order, so the asserts can check that opening came
        // before the frame.
        preview.openCamera(1, new CameraCallback() {
            @Override public void onCameraOpenSucceed() { seen.add("opened"); }
            @Override public void onCameraOpenFailed(Exception exc) { seen.add("failed " + exc); }
            @Override public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
            @Override public void onGetYuvData(byte[] data, Camera.Size size) { seen.add(data.length + " at " + size.width + "x" + size.height); }
        });
        // Opening and layout finish on the main looper, so idling it must come before the size and
        // layout are read.
        shadowOf(Looper.getMainLooper()).idle();
        Camera.Size size = preview.getPreviewSize();
        // both offered sizes are 4:3; the one chosen is set on the camera, which is the front one
        assertEquals(size.width, preview.getCamera().getParameters().getPreviewSize().width);
        assertEquals(1, preview.preferredCameraId);
        assertEquals(1, preview.openedCameraId);
        // the view keeps the preview's aspect at its width, centred on a square
        int width = preview.getWidth();
        assertTrue(width > 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
        // Height is the width scaled by the preview ratio: for a 640x480 size and a width of 480,
        // height is 480*640/480 = 640.
        assertEquals(width * size.width / size.height, params.height);
        // A negative top margin of half the extra height centres the taller view: with those
        // numbers it is -(640-480)/2 = -80.
        assertEquals(-(params.height - width) / 2, params.topMargin);

        // A six-byte frame is fed through the shadow's preview callback and should reach
        // onGetYuvData unchanged, with the preview size.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[6]);
        assertEquals("opened", seen.get(0));
        assertEquals("6 at " + size.width + "x" + size.height, seen.get(1));
    }

    @Test
    public void backCameraGrabsTheSecondFrameAtItsLargestSizeThenCloses() {
        LivenessFrameLayout layout = activity.livenessView;
        // Starting detection is what creates the back camera view and attaches it to the layout.
        new LivenessViewCallback(layout, activity).onDetectionStarted();
        MaxAreaCameraView aux = layout.cameraView;
        assertNotNull(aux);
        assertEquals(0, aux.openedCameraId);
        // 640 is expected as the largest width the shadow camera offers.
        assertEquals(640, aux.getPreviewSize().width);
        Camera camera = aux.getCamera();

        // After the first frame the view is still attached; the second frame triggers the release
        // and the removal.
        shadowOf(camera).invokePreviewCallback(new byte[6]);
        assertEquals(layout, aux.getParent());
        shadowOf(camera).invokePreviewCallback(new byte[6]);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(layout.cameraView);
        assertNull(aux.getParent());
        // A count of two shows the release came after the second frame and not the first.
        assertEquals(2, aux.frameCount);
    }
}
