/*
 * Static helpers that collect device facts for events: build fields, the secure Android id, the
 * active connection type, and the first non-loopback IPv6 address on Wi-Fi or mobile-data
 * interfaces. getDeviceInfo adds the id and network status to getMobileInfo's object, and
 * getDeviceSummary also calls getNetworkStatus. Errors are swallowed: a failed JSON put drops the
 * remaining fields and a failed interface scan yields "".
 */
package ai.advance.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

import app.liveness.detect.LivenessSdk;

/**
 * Device, network and version facts put into events.
 */
public final class DeviceInfoHelper {
    /**
     * Only static members; the private constructor stops instances.
     */
    private DeviceInfoHelper() {
    }

    public static String getVersion() {
        return LivenessSdk.getSDKVersion();
    }

    /**
     * Model, brand, manufacturer and OS of this device.
     */
    public static JSONObject getMobileInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("apiLevel", Build.VERSION.SDK_INT);
        } catch (Exception ignore) {
        }
        return info;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "WIFI", "MOBILE", another connection type's name, or "NONE" without a connection.
     */
    public static String getNetworkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is handled the same as having no network.
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return "NONE";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connection type, such as ethernet, returns the platform's type name unchanged.
        return active.getTypeName();
    }

    /**
     * The device's mobile info with its id and network status, as JSON text.
     */
    public static String getDeviceInfo(Context context) {
        JSONObject info = getMobileInfo();
        try {
            info.put("deviceId", getDeviceId(context));
            info.put("networkStatus", getNetworkStatus(context));
        } catch (Exception ignore) {
        }
        return info.toString();
    }

    /**
     * Brand, model and OS version in one line.
     */
    public static String getDeviceSummary(Context context) {
        // For brand B, model M, release 13 on Wi-Fi this gives "B M Android 13 (WIFI)".
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (" + getNetworkStatus(context) + ")";
    }

    /**
     * IPv6 address of the Wi-Fi interface, or "" without one.
     */
    public static String getNetworkAddress(Context context) {
        // The prefix match takes any interface whose name starts with wlan, for example wlan0 or
        // wlan1.
        return ipv6Of("wlan");
    }

    /**
     * IPv6 address of the mobile data interface, or "" without one.
     */
    public static String getAlternateNetworkAddress(Context context) {
        return ipv6Of("rmnet");
    }

    private static String ipv6Of(String interfacePrefix) {
        try {
            // getNetworkInterfaces can return null when no interfaces exist; Collections.list then
            // throws, and the catch turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().startsWith(interfacePrefix)) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()) {
                        String text = address.getHostAddress();
                        // A scope suffix is cut off, so "fe80::1%wlan0" becomes "fe80::1"; the
                        // first match is returned at once.
                        int scope = text.indexOf('%');
                        return scope < 0 ? text : text.substring(0, scope);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }
}
