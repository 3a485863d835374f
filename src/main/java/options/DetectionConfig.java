/*
 * Mutable holder of the settings a detection run uses: camera choice, timeouts, limits, video
 * recording bounds, identifiers and free-form maps. Only the audit camera config starts out
 * non-null.
 */
package options;

import config.CameraConfig;

import java.util.Map;

/** The detection settings the SDK runs with (ConfigHolder holds the current one). */
public class DetectionConfig {
    /** 1: the detected camera, 2: the back camera; 0 is not allowed. */
    public int cameraType;
    public String tag;
    public boolean enabled;
    public String userId;
    public DetectionParams params;
    public DetectionParams motionSettings;
    public int imageSize;
    public int imageResizeLimit;
    public int firstStageTimeout;
    public int secondStageTimeout;
    public int actionTimeout;
    public int prepareTimeout;
    public int detectTimeout;
    public int resultTimeout;
    public int retryLimit;
    /**
     * Neither this map nor extras is created here, so both stay null until assigned.
     */
    public Map<String, String> properties;
    public long timestamp;
    public Map<String, String> extras;
    public String raValue;
    public int threshold;
    public int mode;
    public int detectionLevel;
    public int quality;
    public int minPreviewHeight;
    public long previewDelayMillis;
    public int recordSeconds;
    public int minRecordSeconds;
    public int maxRecordSeconds;
    public int videoMaxSide;
    public int videoRetention;
    public int videoSizeMode;
    public String queryId;
    public String externalId;
    public String livenessType;
    /**
     * Created along with the config, so it can be read without a null check. All other object
     * fields start null, and numeric fields start at 0.
     */
    public CameraConfig auditConfig = new CameraConfig();
}
