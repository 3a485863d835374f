/*
 * Gathers device network details as strings: the JVM, settings and link proxies, per-interface
 * names with IPv4 and MAC, addresses of the active link, and the Wi-Fi gateway and subnet mask.
 * Most public methods catch every Throwable, log it and return "exception", and report missing
 * data as "empty". getIpAddress and getWifiInterfaceName return null instead, and
 * getWlanIpv6Address uses "default". Several methods branch on whether the active connection is
 * mobile or Wi-Fi, so results change with the connection. getWifiInterfaceName and
 * getValidIpAddress build on getIpAddress, while intToIp and prefixToNetmask format values for the
 * Wi-Fi methods; getGatewayAddress also writes its result through storage.globalSet.
 */
package com.selnera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.dispatch.Formatter;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.bridge.storage;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInfoHelper {

    /**
     * Created eagerly when the class loads; the helper has no other fields, so each call works
     * only from its arguments and live system queries.
     */
    private static NetworkInfoHelper INSTANCE = new NetworkInfoHelper();

    public static NetworkInfoHelper getInstance() {
        return INSTANCE;
    }

    public String getHttpProxy() {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");

            // Only when both halves are missing is the bare "empty" returned rather than
            // "empty:empty".
            if (StringUtils.isEmpty(proxyHost) && StringUtils.isEmpty(proxyPort)) {
                return "empty";
            }

            String result = "";
            if (StringUtils.isEmpty(proxyHost)) {
                result += "empty";
            } else {
                result += proxyHost;
            }
            result += ":";
            if (StringUtils.isEmpty(proxyPort)) {
                result += "empty";
            } else {
                result += proxyPort;
            }
            return result;
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    /**
     * Same format and sentinels as getHttpProxy, but read from the https.proxyHost and
     * https.proxyPort properties.
     */
    public String getHttpsProxy() {
        try {
            String proxyHost = System.getProperty("https.proxyHost");
            String proxyPort = System.getProperty("https.proxyPort");

            if (StringUtils.isEmpty(proxyHost) && StringUtils.isEmpty(proxyPort)) {
                return "empty";
            }

            String result = "";
            if (StringUtils.isEmpty(proxyHost)) {
                result += "empty";
            } else {
                result += proxyHost;
            }
            result += ":";
            if (StringUtils.isEmpty(proxyPort)) {
                result += "empty";
            } else {
                result += proxyPort;
            }
            return result;
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    public String getInterfaceInfo() {
        try {
            JSONArray array = new JSONArray();
            // A null enumeration makes Collections.list throw, and the catch below then turns that
            // into "exception".
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaceList != null) {
                for (NetworkInterface nif : interfaceList) {
                    // Interfaces whose name is null or empty are left out of the array entirely.
                    if (nif == null || !StringUtils.isNotEmpty(nif.getName()))
                        continue;
                    String nifName = nif.getName();
                    String mac = null;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Masking with 0xFF turns the signed byte into 0..255 so that %02X
                            // prints two hex digits; byte -86 becomes 170 and prints as "AA:".
                            macBuilder.append(String.format("%02X:", b & 0xFF));
                        }
                        // Drops the trailing colon. A zero-length hardware address leaves the
                        // builder empty, which is reported as "empty" below.
                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }
                        mac = macBuilder.toString();
                    }
                    String ip = null;
                    Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Only the first IPv4 address of the interface is kept; IPv6 addresses are
                        // never used here.
                        if (inetAddress instanceof Inet4Address) {
                            ip = inetAddress.getHostAddress();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(mac)) {
                        mac = "empty";
                    }
                    if (StringUtils.isEmpty(ip)) {
                        ip = "empty";
                    }
                    JSONArray item = new JSONArray();
                    item.put(nifName);
                    item.put(ip);
                    item.put(mac);
                    array.put(item);
                }
            }
            return array.toString();

        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    /**
     * Looks only at the first interface whose lower-cased name equals the value returned by
     * crypto.convert and formats its MAC as in getInterfaceInfo. The result is "empty" when no
     * interface matches, when it has no hardware address, or when the address is all zeros.
     */
    public String getMacAddress() {
        try {
            String macAddress = null;
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaceList) {
                if (nif == null || !StringUtils.isNotEmpty(nif.getName()) || !nif.getName().toLowerCase().equals(crypto.convert("K8yOmQ=="))) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes != null) {
                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        macBuilder.append(String.format("%02X:", b & 0xFF));
                    }
                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    macAddress = macBuilder.toString();
                }
                // only the first matching interface is looked at
                break;
            }

            // These two all-zero-style placeholder addresses are treated the same as a missing
            // MAC.
            if (StringUtils.isEmpty(macAddress) || macAddress.equals("02:00:00:00:00:00") || macAddress.equals("00:00:00:00:00:00")) {
                macAddress = "empty";
            }
            return macAddress;

        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    private String prefixToNetmask(int prefixLength) {

        if (prefixLength > 32) {
            return "";
        }
        int i, mask = 0xffffffff << (32 - prefixLength);
        int partsNum = 4;
        int bitsOfPart = 8;
        int[] packedIp = new int[partsNum];

        for (i = 0; i < partsNum; i++) {
            // Fills the array from its end, so packedIp[0] holds the highest byte. The sign bits
            // from the arithmetic shift are removed by the & 0xff.
            packedIp[partsNum - i - 1] = (mask >> (i * bitsOfPart)) & 0xff;
        }
        int ret = packedIp[0];
        String netmask = "" + ret;

        for (i = 1; i < partsNum; i++) {
            ret = packedIp[i];
            netmask = Formatter.newBuilder(netmask, ".").append(ret).toString();
        }
        return netmask;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * On a mobile connection, returns the first non-loopback, non-link-local IPv4 address found on
     * any interface. On Wi-Fi, returns the WifiInfo address formatted by intToIp. Otherwise, and
     * on any error, it returns null without logging.
     */
    public String getIpAddress(Context context) {
        String result = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            // A missing or unavailable active network skips both branches, so the method returns
            // null.
            if (active != null && active.isAvailable()) {
                if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        // 遍历所用的网络接口
                        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                            // 得到每一个网络接口绑定的所有ip
                            NetworkInterface intf = en.nextElement();
                            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                                InetAddress inetAddress = enumIpAddr.nextElement();
                                if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                                    result = inetAddress.getHostAddress();
                                    return result;
                                }
                            }
                        }
                    } catch (SocketException e) {
                    }
                } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    return intToIp(ipAddress);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Finds the lower-cased name of the interface that owns the Wi-Fi address from getIpAddress.
     * It returns null when the connection is not Wi-Fi, when no address is found, or on error.
     */
    public String getWifiInterfaceName(Context context) {

        String ifname = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null && active.isAvailable()) {
                if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ip = getIpAddress(context);
                    if (StringUtils.isNotEmpty(ip)) {
                        InetAddress localInetAddress = InetAddress.getByName(ip);
                        NetworkInterface localNetworkInterface = NetworkInterface.getByInetAddress(localInetAddress);
                        ifname = localNetworkInterface.getName().toLowerCase();
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return ifname;
    }

    public String getValidIpAddress(Context context) {

        String ipAddress = getIpAddress(context);
        // Normalises null or malformed results from getIpAddress to "empty".
        if (IpValidator.isValid(ipAddress)) {
            return ipAddress;
        } else {
            return "empty";
        }
    }

    /**
     * Returns the global HTTP proxy setting exactly as stored, "empty" when it is unset, and
     * "exception" when reading it fails.
     */
    public String getSettingsHttpProxy(Context context) {

        String proxy = "empty";
        try {
            proxy = Settings.Global.getString(context.getContentResolver(), Settings.Global.HTTP_PROXY);
            if (StringUtils.isEmpty(proxy)) {
                proxy = "empty";
            }
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
        return proxy;
    }

    /**
     * Describes the active network's link proxy as JSON, with "host" and "port" when a host is set
     * and "pac_url" when a PAC URL is set. A proxy with neither gives "{}", and a missing service,
     * network or link properties gives "empty". getActiveNetwork exists only from API 23, so on
     * older systems the error becomes "exception".
     */
    public String getProxyConfig(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "empty";
            }
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return "empty";
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            if (linkProperties == null) {
                return "empty";
            }

            JSONObject result = new JSONObject();
            ProxyInfo proxyInfo = linkProperties.getHttpProxy();

            if (proxyInfo != null && !StringUtils.isEmpty(proxyInfo.getHost())) {
                result.put("host", proxyInfo.getHost());
                result.put("port", proxyInfo.getPort());
            }

            if (proxyInfo != null && proxyInfo.getPacFileUrl() != null && !StringUtils.isEmpty(proxyInfo.getPacFileUrl().toString())) {
                result.put("pac_url", proxyInfo.getPacFileUrl().toString());
            }

            return result.toString();

        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    /**
     * Works only on a mobile connection. For each interface that has a non-loopback,
     * non-link-local IPv4 address, it scans that interface's IPv6 addresses and returns the first
     * non-loopback one longer than 15 characters, with any %scope suffix cut off. It returns
     * "empty" when none qualifies.
     */
    public String getIpv6Address(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                            Enumeration<InetAddress> ips = netI.getInetAddresses();
                            while (ips.hasMoreElements()) {
                                InetAddress ip = ips.nextElement();
                                if (ip instanceof Inet6Address && !ip.isLoopbackAddress()) {
                                    String hostAddress = ip.getHostAddress().split("%")[0];
                                    // The length test drops short forms such as "fe80::1" (7
                                    // characters), while "2001:db8:1:2:3:4:5:6" (20 characters)
                                    // passes.
                                    if (hostAddress.length() > 15) {
                                        return hostAddress;
                                    }
                                }
                            }
                            // This leaves only the scan of this interface's addresses. The outer
                            // loop goes on, so every later interface with a qualifying IPv4
                            // address is also searched.
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
        return "empty";
    }

    /**
     * Works only on Wi-Fi and returns the first non-loopback IPv6 address on the interface named
     * wlan0, with the scope cut off, e.g. "fe80::1%wlan0" becomes "fe80::1". It returns "default"
     * when nothing is found.
     */
    public String getWlanIpv6Address(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            String wlanIp = "default";
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();

                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    String name = netI.getName().toLowerCase();
                    if (name.equals("wlan0")) {
                        Enumeration<InetAddress> ips = netI.getInetAddresses();
                        while (ips.hasMoreElements()) {
                            InetAddress ip = ips.nextElement();
                            if (ip instanceof Inet6Address && !ip.isLoopbackAddress()) {
                                wlanIp = ip.getHostAddress().split("%")[0];
                                // This ends only the address loop; the interface loop keeps going,
                                // which changes the result only if a second interface is also
                                // named wlan0.
                                break;
                            }
                        }
                    }

                }
            }
            return wlanIp;
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    /**
     * On Wi-Fi, formats the DHCP gateway with intToIp and also stores it through
     * storage.globalSet, under the key from crypto.convert with a third argument of 0. Other
     * connection types return "empty" and store nothing.
     */
    public String getGatewayAddress(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            String gateway = "empty";
            if (active != null && active.isAvailable() && active.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
                int ipAddress = dhcpinfo.gateway;
                gateway = intToIp(ipAddress);
                storage.globalSet(crypto.convert("H6ih/XXMmO4KRLN/BOo="), gateway, 0);
            }
            return gateway;
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }

    /**
     * On Wi-Fi, converts the prefix length of wlan0's IPv4 address into a dotted mask. If wlan0
     * has several IPv4 addresses, the last one wins because the loop never breaks.
     */
    public String getSubnetMask(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm.getActiveNetworkInfo();
            String mask = null;
            if (active != null && active.isAvailable() && active.getType() == ConnectivityManager.TYPE_WIFI) {
                Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
                while (enNetI.hasMoreElements()) {
                    NetworkInterface netI = enNetI.nextElement();
                    String name = netI.getName().toLowerCase();
                    if (name.equals("wlan0")) {
                        List<InterfaceAddress> interfaceAddresses = netI.getInterfaceAddresses();
                        for (InterfaceAddress ip : interfaceAddresses) {
                            if (ip.getAddress() instanceof Inet4Address) {
                                short networkPrefixLength = ip.getNetworkPrefixLength();
                                mask = prefixToNetmask(networkPrefixLength);
                            }
                        }
                    }
                }

            }
            // Covers both the case where wlan0 has no IPv4 address and the case where a prefix
            // above 32 made prefixToNetmask return "".
            if (StringUtils.isEmpty(mask)) {
                return "empty";
            } else {
                return mask;
            }
        } catch (Throwable e) {
            Logger.logError(e);
            return "exception";
        }
    }
}
