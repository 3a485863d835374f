package face.security.device.api;

/** Stand-in for the device-fingerprint SDK's token: its value and result code. */
public class FaceSecToken {
    public final String token;
    public final int code;

    FaceSecToken(String token, int code) {
        this.token = token;
        this.code = code;
    }
}
