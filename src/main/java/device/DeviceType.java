package device;

/** The kind of device the SDK runs on. */
public enum DeviceType {
    PHONE,
    TABLET
}
