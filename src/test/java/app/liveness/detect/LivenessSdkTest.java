/*
 * Checks the SDK entry point under Robolectric. Before each test the shadow camera list is
 * emptied, the cached camera id is cleared and the SDK is initialised with region code 11, which
 * must not throw. The tests then add cameras, if any, and read the device check, the camera id it
 * picks and the error code it leaves behind; a separate init with region code 22 is expected to
 * throw.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Camera;

import options.InitOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import util.CameraHelper;

/** The SDK entry as a caller uses it: the device check, the camera it picks and the region. */
@RunWith(RobolectricTestRunner.class)
public class LivenessSdkTest {

    @Before
    public void init() {
        // Shadow camera entries are static, so cameras added in one test would otherwise remain
        // for the next.
        ShadowCamera.clearCameraInfo();
        // The camera id is a static field, so an id picked in an earlier test would stay in place
        // without this reset.
        CameraHelper.cameraId = null;
        InitOptions options = new InitOptions();
        options.regionCode = 11;
        LivenessSdk.init(options, RuntimeEnvironment.getApplication());
    }

    /**
     * Registers a camera with the shadow under the given id, so the Camera class reports it in its
     * count and its info.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void deviceWithAFrontCameraIsSupportedAndUsesIt() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // With a back camera at id 0 and a front one at id 1, the check passes and id 1 is chosen,
        // not the first one registered.
        assertTrue(LivenessSdk.isDeviceSupportLiveness());
        assertEquals(1, LivenessSdk.getCameraId());
    }

    @Test
    public void deviceWithoutACameraIsNotSupported() {
        // Empties the error code first, so the assertion below shows the device check itself wrote
        // it.
        CaptureResults.setErrorCode("");
        assertFalse(LivenessSdk.isDeviceSupportLiveness());
        assertEquals(LivenessErrorCode.DEVICE_NOT_SUPPORT.name(), CaptureResults.getErrorCode());
    }

    @Test
    public void unknownRegionIsRefused() {
        InitOptions options = new InitOptions();
        options.regionCode = 22;
        try {
            LivenessSdk.init(options, RuntimeEnvironment.getApplication());
            // Reached only if init returns normally for region 22; the expected
            // NullPointerException skips it.
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
