/*
 * Public entry points of the liveness SDK, built on SdkCore and the DeviceSdk native layer. init
 * starts the guardian SDK. Then, only if the native check passes and an application context
 * exists, it gathers region, SDK type, versions, device info, camera count and total RAM, and
 * hands them to DeviceSdk in one call. getCameraId picks a camera from the ConfigHolder config.
 * isDeviceSupportLiveness uses that camera to probe for camera info and records DEVICE_NOT_SUPPORT
 * in CaptureResults on failure. The other methods pass a licence, platform or device type through
 * to the native layer or core.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import ai.advance.event.DeviceInfoHelper;
import ai.advance.sdk.SdkCore;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import device.DeviceType;

import device.DeviceHelper;

import options.BasicOptions;
import options.ExtendedOptions;
import options.InitOptions;

import util.CameraHelper;
import imaging.JsonUtils;

public class LivenessSdk extends SdkCore {
    /**
     * On an emulator the default camera is always used. Otherwise cameraType 0 throws, 1 uses a
     * detected camera id cached in CameraHelper, and any other value falls back to the default id.
     */
    public static int getCameraId() {
        if (isEmulator) {
            return CameraHelper.getDefaultCameraId();
        }
        int cameraType = ConfigHolder.getConfig().cameraType;
        if (cameraType == 0) {
            throw new NullPointerException();
        }
        if (cameraType == 1) {
            // resolved once, then reused
            if (CameraHelper.cameraId == null) {
                JsonUtils.detectCameras();
                CameraHelper.cameraId = JsonUtils.cameraId;
            }
            return CameraHelper.cameraId;
        }
        return CameraHelper.getDefaultCameraId();
    }

    public static void init(InitOptions params, Application context) {
        initGuardianSDK(context);
        Context appContext = getApplicationContext();
        // If the native check fails or there is no application context, init returns after
        // initGuardianSDK and nothing more is sent.
        if (DeviceSdk.O0OOOoOooo() && appContext != null) {
            DeviceSdk.O0oOOO0oo00oOOo0(JsonUtils.getInfo());
            String backRaValue = "";
            String backRaValueRetry = "";
            // The back values stay empty strings unless params is an ExtendedOptions.
            if (params instanceof ExtendedOptions) {
                JsonUtils.log(DeviceSdk.OOOOoooOOOOOO00("uUGbil2cz9GcgMXYg42bvNHIzFGIk9Ga0VWbg42bpRXYjlGduVGa0VXYgU2cuV2YpxGIlNXdgU2chVGbwBCLlJXd0VnZgUGa0BibpBCZvhGdl1GIu9Wa0F2YpRnblhGd1FGIzlGa0BCdy9GcwV3cgIXZn52bsBybuBCbsl2dgU2dgwSZyV3YlNHI09mbgMXagQ2boRXZtBibvlGdhNWa05WZoRXdhBSeltGIjlGdhR3UuUGcil2cz9GcgMXYg42cvNHIzFGIk9Gc0VWcg42cpRXYjlGduVGc0VXYgU2cuV2YpxGIlNXdgU2chVGcwBCLlJXd0VnZgUGc0BicpBCZvhGdl1GIu9Wc0F2YpRnclhGd1FGIzlGc0BCdy9GcwV3cgIXZn52csBycuBCcsl2dgU2dgwSZyV3YlNHI09mcgMXcgQ2coRXZtBicvlGdhNWc05WZoRXdhBSeltGIjlGdhR3U"));
                backRaValue = ((ExtendedOptions)params).backRaValue;
                backRaValueRetry = ((ExtendedOptions)params).backRaValueRetry;
                DeviceSdk.O0OO0oOo0o(DeviceSdk.OOOOoooOOOOOO00("5V2SjlGdhR3c5V2SjlGdhR3c"));
            }

            if (params instanceof BasicOptions) {
                DeviceSdk.O0OO0oOo0o(DeviceSdk.OOOOoooOOOOOO00("==QZz5WZjlGbxxQZz5WZjlGc"));
            }

            String region;
            // regionCode must be 1 to 21, each mapped to a fixed region string, e.g. 4 gives "ph2"
            // and 11 gives "sg".
            switch(params.regionCode) {
                case 1:
                    region = "id";
                    break;
                case 2:
                    region = "in";
                    break;
                case 3:
                    region = "ph";
                    break;
                case 4:
                    region = "ph2";
                    break;
                case 5:
                    region = "vn";
                    break;
                case 6:
                    region = "my";
                    break;
                case 7:
                    region = "th";
                    break;
                case 8:
                    region = "bps";
                    break;
                case 9:
                    region = "centralData";
                    break;
                case 10:
                    region = "mex";
                    break;
                case 11:
                    region = "sg";
                    break;
                case 12:
                    region = "aksata";
                    break;
                case 13:
                    region = "pak";
                    break;
                case 14:
                    region = "nga";
                    break;
                case 15:
                    region = "lao";
                    break;
                case 16:
                    region = "khm";
                    break;
                case 17:
                    region = "mmr";
                    break;
                case 18:
                    region = "col";
                    break;
                case 19:
                    region = "can";
                    break;
                case 20:
                    region = "usa";
                    break;
                case 21:
                    region = "gbr";
                    break;
                default:
                    // Any other code, including 0, aborts init with NullPointerException before
                    // the native call is made.
                    throw new NullPointerException();
            }

            String sdkType = DeviceSdk.OOOOoooOOOOOO00("==QZzFWZsVmcxxQZzFWZsVmc");
            // Region code 11 turns passport support on even when supportPassport is false.
            boolean isSupportPassPort = params.regionCode == 11 || params.supportPassport;
            String sdkVersion = getSDKVersion();
            String deviceInfo = DeviceInfoHelper.getDeviceInfo(appContext);
            int cameraCount = DeviceHelper.getCameraCount();
            // Stays -1 if the memory query below throws.
            long allRam = -1L;

            try {
                ActivityManager activityManager = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is in bytes, so this is KiB, e.g. 4294967296 bytes gives 4194304.
                allRam = memoryInfo.totalMem / 1024;
            } catch (Exception e) {
            }

            // All gathered values go to the native layer in this single call, with the platform
            // API level and package name.
            DeviceSdk.OoOo0OoO(backRaValue, backRaValueRetry, region, sdkType, isSupportPassPort, sdkVersion, deviceInfo, cameraCount, allRam, Build.VERSION.SDK_INT, appContext.getPackageName(), appContext, "");
        }
    }

    /**
     * Returns true only when the native check passes and the camera from getCameraId yields camera
     * info. An exception thrown by getCameraId, such as for cameraType 0, is not caught here.
     */
    public static boolean isDeviceSupportLiveness() {
        boolean supported = DeviceSdk.O0OOOoOooo();
        if (supported) {
            int cameraId = getCameraId();
            Camera.CameraInfo cameraInfo = null;

            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
            } catch (Exception e) {
                cameraInfo = null;
            }

            // Any exception from getCameraInfo counts as an unsupported device.
            supported = cameraInfo != null;
        }

        if (!supported) {
            LivenessErrorCode error = LivenessErrorCode.DEVICE_NOT_SUPPORT;
            // Recorded as a side effect, so callers can read from CaptureResults why false was
            // returned.
            CaptureResults.setErrorCode(error);
        }

        return supported;
    }

    @Deprecated
    public static void setDeviceType(DeviceType deviceType) {
        SdkCore.setDeviceType(deviceType);
    }

    public static String getNativeVersion() {
        // Fixed native version string, kept apart from the SDK version in LivenessConstants.
        return "4.2.0";
    }

    public static String getSDKVersion() {
        return LivenessConstants.SDK_VERSION;
    }

    public static String setLicenseAndCheck(String license) {
        DeviceSdk.O0OO0oOo0o(a3d20260515.DeviceSdk.OOOOoooOOOOOO00("==QZz5WZjlGbxxQZz5WZjlGc"));
        // The licence goes to the native layer, and its string result is returned as is.
        return DeviceSdk.O0OO0oOo0(license);
    }

    public static void setPluginPlatform(String platform) {
        // Platform strings longer than 200 characters are dropped without any signal to the
        // caller.
        if (platform.length() <= 200) {
            DeviceSdk.O0000o00o0o0ooo(platform);
        }
    }
}
