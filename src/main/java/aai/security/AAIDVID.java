/*
 * Obtains device tokens from two external clients, FaceSecDevice and DVTokenClient, each switched
 * on by a JSON config whose boolean "a" must be present. It reports to the caller's listener
 * whether setup succeeded or failed with a string code, and what token came back, in each case
 * with the milliseconds elapsed since the request began. The listener fields are shared state that
 * callbacks read only when they fire, so the remove methods silence any later callback. It also
 * assembles a JSON string of device, display, storage, timing and app details.
 */
package aai.security;

import app.dispatch.Formatter;

import device.DeviceHelper;

import ai.advance.event.DeviceInfoHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.WindowManager;

import com.galbenia.vangogh.face.DVTokenClient;

import face.security.device.api.FaceSecDevice;
import face.security.device.api.FaceSecInitListener;
import face.security.device.api.FaceSecToken;

import org.json.JSONException;
import org.json.JSONObject;

import imaging.JsonUtils;

public class AAIDVID {

    /**
     * Each getAliFGToken call overwrites this field and the asynchronous callbacks read it later,
     * so a second call redirects the first call's results to the newest listener.
     */
    private AliFGTokenListener mFGTokenListener;
    private DVTokenListener mDVTokenListener;
    /**
     * Kept in a field so the DV client's callback stays referenced until removeDVTokenListener
     * clears it.
     */
    private DVTokenClient.InitResultListener mDVInitResultListener;
    private FaceSecInitListener mFaceSecInitListener;

    public void getAliFGToken(String jsonStr, final Context context, final AliFGTokenListener listener) {
        final long start = System.currentTimeMillis();
        mFGTokenListener = listener;
        final FaceSecDevice client = FaceSecDevice.getInstance();
        // If FaceSecDevice.getInstance gives no client, the failure is reported with its cost time
        // and nothing else happens.
        if (client == null) {
            if (mFGTokenListener != null) {
                mFGTokenListener.onInitClientFailed("ali_fg_no_client", (int) (System.currentTimeMillis() - start));
            }
            return;
        }

        try {
            // A missing or non-boolean "a" throws JSONException, which the catch below passes on
            // unchanged, even though this method declares no checked exception.
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean isOpen = jsonObject.getBoolean("a");
            if (isOpen) {
                // Initialisation is asynchronous and its result arrives in onFaceSecInit with the
                // same start time; the lambda is also stored so removeAliFGTokenListener can drop
                // it, and a missing "k" becomes an empty string through optString.
                client.initWithOptions(context, jsonObject.optString("k"), null, (mFaceSecInitListener = code -> onFaceSecInit(start, client, code)));
            } else {
                if (mFGTokenListener != null) {
                    mFGTokenListener.onInitClientFailed("ali_fg_not_open", (int) (System.currentTimeMillis() - start));
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including one raised by initWithOptions, leaves through rethrow, so
            // callers receive it even though the signature does not declare it.
            throw rethrow(e);
        }
    }

    public void getDVToken(String jsonStr, final Context context, final DVTokenListener listener) throws JSONException {
        final long start = System.currentTimeMillis();
        mDVTokenListener = listener;
        // Created before the client lookup, this callback reads mDVTokenListener only when the
        // token arrives, so a listener removed in the meantime never sees the result.
        mDVInitResultListener = new DVTokenClient.InitResultListener() {
            @Override
            public void onResult(final String token, final int resultCode) {
                if (mDVTokenListener != null) {
                    mDVTokenListener.onGetDVTokenResult(new DVTokenResult(token, resultCode, (int) (System.currentTimeMillis() - start)));
                }
            }
        };
        DVTokenClient client = DVTokenClient.getInstance(context);
        // The null-client check runs before the empty-config check, so when both conditions hold,
        // "no_client" is the code reported.
        if (client == null) {
            if (mDVTokenListener != null) {
                mDVTokenListener.onInitClientFailed("no_client", (int) (System.currentTimeMillis() - start));
            }
            return;
        }
        if (TextUtils.isEmpty(jsonStr)) {
            if (mDVTokenListener != null) {
                mDVTokenListener.onInitClientFailed("dfp_info_empty", (int) (System.currentTimeMillis() - start));
            }
            return;
        }

        // Unlike getAliFGToken, a parse error here reaches the caller as the declared
        // JSONException.
        final JSONObject jsonObject = new JSONObject(jsonStr);
        boolean isOpen = jsonObject.getBoolean("a");
        if (isOpen) {
            // A missing "d", "b" or "c" is passed on as an empty string by optString.
            client.setDVCustomDomain(jsonObject.optString("d"));
            client.initToken(jsonObject.optString("b"), jsonObject.optString("c"), null, mDVInitResultListener);
            // Success is reported as soon as initToken returns, before the token itself arrives
            // through mDVInitResultListener.
            if (mDVTokenListener != null) {
                mDVTokenListener.onInitClientSucceed((int) (System.currentTimeMillis() - start));
            }
        } else {
            if (mDVTokenListener != null) {
                mDVTokenListener.onInitClientFailed("not_open", (int) (System.currentTimeMillis() - start));
            }
        }
    }

    private void onFaceSecInit(final long start, final FaceSecDevice client, int code) {
        // 10000 means the client was initialised successfully
        if (code == 10000) {
            if (mFGTokenListener != null) {
                mFGTokenListener.onInitClientSucceed((int) (System.currentTimeMillis() - start));
            }
            // The token is fetched on a new thread, so getDeviceToken does not run on the thread
            // that delivered the init callback.
            new Thread(() -> {
                final FaceSecToken faceSecToken = client.getDeviceToken();
                // The listener is first copied to a local, so a concurrent
                // removeAliFGTokenListener cannot null it between the check and the call.
                AliFGTokenListener tokenListener = mFGTokenListener;
                if (tokenListener != null) {
                    final AliFGTokenResult result = new AliFGTokenResult(faceSecToken.token, faceSecToken.code, (int) (System.currentTimeMillis() - start));
                    tokenListener.onGetFGTokenResult(result);
                }
            }).start();
        } else {
            if (mFGTokenListener != null) {
                // The error code is built by Formatter.concat from the numeric code and the
                // "init_failed_code:" text.
                mFGTokenListener.onInitClientFailed(Formatter.concat(code, "init_failed_code:"), (int) (System.currentTimeMillis() - start));
            }
        }
    }

    /**
     * Pending FaceSec callbacks check mFGTokenListener before reporting, so after this call they
     * report nothing.
     */
    public void removeAliFGTokenListener() {
        mFGTokenListener = null;
        mFaceSecInitListener = null;
    }

    public void removeDVTokenListener() {
        mDVTokenListener = null;
        mDVInitResultListener = null;
    }

    /**
     * Returns 0 when the package lookup fails, so 0 here means unknown rather than a real time.
     */
    private static long getAppLastUpdateTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long getAppInstallTime(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    private static long getBootTime() {
        // Example: a current time of 1,000,000 ms and 250,000,000,000 ns since boot give 1,000,000
        // - 250,000 = 750,000 ms, the wall-clock moment the device booted.
        return System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000L;
    }

    public static String buildDeviceInfo(Context context, String localDeviceId) {
        JSONObject extraInfos = new JSONObject();
        // Every key name is built by fromAscii from space-separated character codes.
        try {

            JsonUtils.put(extraInfos, fromAscii("109 97 110 117 102 97 99 116 117 114 101 114"), Build.MANUFACTURER);
            JsonUtils.put(extraInfos, fromAscii("99 112 117 67 111 114 101 78 117 109 98 101 114"), DeviceHelper.getCpuCoreCount());
            JsonUtils.put(extraInfos, fromAscii("104 97 114 100 119 97 114 101"), Build.HARDWARE);
            JsonUtils.put(extraInfos, fromAscii("98 114 97 110 100"), Build.BRAND);
            JsonUtils.put(extraInfos, fromAscii("99 112 117 65 66 73"), Build.CPU_ABI);
            JsonUtils.put(extraInfos, fromAscii("99 112 117 65 66 73 50"), Build.CPU_ABI2);
            JsonUtils.put(extraInfos, fromAscii("109 111 100 101 108"), Build.MODEL);
            // getScreenSize is called once for each dimension, so the display is queried twice.
            JsonUtils.put(extraInfos, fromAscii("115 99 114 101 101 110 87 105 100 116 104"), getScreenSize(context).first);
            JsonUtils.put(extraInfos, fromAscii("115 99 114 101 101 110 72 101 105 103 104 116"), getScreenSize(context).second);
            JsonUtils.put(extraInfos, fromAscii("100 105 115 107 84 111 116 97 108 83 105 122 101"), Environment.getDataDirectory().getTotalSpace());
            JsonUtils.put(extraInfos, fromAscii("98 111 111 116 84 105 109 101"), getBootTime());
            JsonUtils.put(extraInfos, fromAscii("117 112 84 105 109 101"), SystemClock.uptimeMillis());
            JsonUtils.put(extraInfos, fromAscii("97 112 112 76 97 115 116 85 112 100 97 116 101 84 105 109 101"), getAppLastUpdateTime(context));
            JsonUtils.put(extraInfos, fromAscii("97 112 112 73 110 115 116 97 108 108 84 105 109 101"), getAppInstallTime(context));

            JsonUtils.put(extraInfos, fromAscii("105 109 101 105 65 110 100 114 111 105 100"), "");

            JsonUtils.put(extraInfos, fromAscii("116 101 110 97 110 116 73 100"), context.getPackageName());
            JsonUtils.put(extraInfos, fromAscii("108 111 99 97 108 68 101 118 105 99 101 73 100"), localDeviceId);

            JsonUtils.put(extraInfos, fromAscii("119 105 102 105 77 97 99"), "02:00:00:00:00:00");
            JsonUtils.put(extraInfos, fromAscii("105 112 118 54 87 105 102 105 77 97 99"), DeviceInfoHelper.getNetworkAddress(context));
            JsonUtils.put(extraInfos, fromAscii("105 112 118 54 77 111 98 105 108 101 77 97 99"), DeviceInfoHelper.getAlternateNetworkAddress(context));
            JsonUtils.put(extraInfos, fromAscii("97 110 100 114 111 105 100 73 100"), getAndroidId(context));
            // The package name is stored a second time, here under a different key from the one
            // written above.
            JsonUtils.put(extraInfos, fromAscii("97 112 112 73 100"), context.getPackageName());
            JsonUtils.put(extraInfos, fromAscii("97 112 112 86 101 114 115 105 111 110"), getAppVersion(context));
        } catch (Throwable t) {
        }
        // If any step throws, the empty catch swallows the error and the keys added so far are
        // returned, down to "{}" when the first put fails.
        return extraInfos.toString();
    }

    private static String fromAscii(String asciiCodes) {
        // Example: "72 105" splits into 72 and 105 and gives "Hi"; a double space yields an empty
        // piece, and parseInt then throws NumberFormatException.
        StringBuilder builder = new StringBuilder();
        String[] codeArray = asciiCodes.split(" ");
        for (String code : codeArray) {
            int ascii = Integer.parseInt(code);
            builder.append((char) ascii);
        }
        return builder.toString();
    }

    private static Pair<Integer, Integer> getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size in pixels, including the areas taken by
        // system bars.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Returns null when the package info cannot be read.
            return null;
        }
    }

    private static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // Returns null instead of propagating any failure while reading the secure setting.
            return null;
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the inferred T lets a checked exception escape undeclared; nothing
        // is ever returned, and the RuntimeException return type exists only so callers can write
        // throw rethrow(e).
        throw (T) thrown;
    }
}
