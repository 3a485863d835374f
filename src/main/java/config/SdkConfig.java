package config;

/** Logging switches of the SDK. */
public final class SdkConfig {
    public static String logTag = "LivenessSDK";
    public static boolean debugLogEnabled;
    public static boolean errorLogEnabled = true;

    private SdkConfig() {
    }
}
