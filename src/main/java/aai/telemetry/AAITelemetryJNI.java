/*
 * Loads a native library on first use of the class and declares the native methods the telemetry
 * code calls; loaded records whether the load worked.
 */
package aai.telemetry;

import imaging.JsonUtils;

public class AAITelemetryJNI {

    public static boolean loaded = false;
    static{
        try{
            System.loadLibrary("aai_core_v1.4.5");
            loaded = true;
        }catch (UnsatisfiedLinkError e){
            loaded = false;
            JsonUtils.log("Liveness JNI library load failed:"+ e.getMessage());
        }
    }

    /**
     * sendInitEvent passes 22 values in exactly this positional order, so the declaration and that
     * call must change together.
     */
    public static native void ooooooooo(String appId, String bizNo, String userId, String packageName, String channelNo, String model, String brand, int screenWidth, double screenHeight, int apiLevel, boolean appDebug, String info1, String info2, String info3, String info4, String sdkClient, String clientId, String deviceIndex, String versionCode, String sdkVersion, String sdkName, String algoVersion);
    public static native void O00000(String appId, String userToken);
    public static native byte[] O0();
    public static native byte[] O0OO0oOo0o0(String appId, String userToken, byte[] data, byte[] seed, long nonce);
    /**
     * trackSync passes the event JSON and the current millisecond time and saves the returned
     * bytes as the event file; a null return means no file is saved.
     */
    public static native byte[] O0OO0oOo0o00000(String jsonStr, long timestamp);
    public static native byte[] O0OO0oOo0o0o(byte[][] blocks);
    public static native byte[] O0o();
    public static native void O0ooE(String appId);
    public static native String O0OO0oOo0o0o0(String input);
    public static native byte[] O0OO0oOo0o0ooooo(String appId, String userToken, String method, String path, String queryParams, String bodyParams, long nonce);
    public static native byte[] O0OO0oOo0o0oooo(String method, String path, String queryParams, long nonce, String bodyParams);
    public static native void O00000000(String endpoint, String route);
    public static native String oOo00oo0(String encryptedText, String extra);
    public static native String oOo00oo0o(String encryptedText, String appId);
}
