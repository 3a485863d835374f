package config;

/**
 * Audit image settings; a null value means not configured, and the encoder falls back to its
 * own default.
 */
public class CameraConfig {
    public Integer quality;
    public Integer size;
}
