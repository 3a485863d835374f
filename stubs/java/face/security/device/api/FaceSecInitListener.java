package face.security.device.api;

/** Stand-in for the device-fingerprint SDK's init callback: the init result code, 10000 on success. */
public interface FaceSecInitListener {
    void onInitFinish(int code);
}
