/*
 * Holds the JSON key strings for event records. BaseEvent writes the camelCase keys as common
 * parameters and nests mobile and detail data under the info key.
 */
package ai.advance.event;

public abstract class EventKeys {
    /**
     * BaseEvent writes only sdkVersion, applicationId, bizType, locale, eventTimestamp, eventType
     * and eventCostInMilliSeconds among these common keys. The core jar version, app name and app
     * version keys are not written by it.
     */
    public static final String KEY_CORE_JAR_VERSION = "coreJarVersion";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    // user app package name
    public static final String KEY_APP_ID = "applicationId";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_APP_VERSION_CODE = "appVersionCode";
    public static final String KEY_APP_VERSION_NAME = "appVersionName";
    public static final String KEY_BIZ_TYPE = "bizType";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_EVENT_TIME_STAMP = "eventTimestamp";
    public static final String KEY_EVENT_TYPE = "eventType";
    public static final String KEY_EVENT_COST_IN_MILLISECONDS = "eventCostInMilliSeconds";

    /**
     * info is a child object of the common parameters, and it holds mobileInfo and detail.
     */
    public static final String KEY_INFO = "info";
    public static final String KEY_MOBILE_INFO = "mobileInfo";
    // device info collect
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_NETWORK_STATUS = "networkStatus";
    /**
     * The snake_case keys from here on differ in style from the camelCase keys above.
     * EventWorkerThread writes the three camera values under matching literal strings rather than
     * through these constants.
     */
    public static final String KEY_JNI_VERSION = "jni_version";
    public static final String KEY_NATIVE_MODEL_VERSION = "native_model_version";
    /**
     * These camera keys, and camera_numbers, get -1 when the camera lookup throws.
     */
    public static final String KEY_FRONT_CAMERA_ID = "front_camera_id";
    public static final String KEY_BACK_CAMERA_ID = "back_camera_id";
    // camera numbers
    public static final String KEY_CAMERA_NUMBERS = "camera_numbers";

    public static final String KEY_PREPARE_DURATION = "prepare_duration";
    public static final String KEY_AUTH_DURATION = "auth_duration";
    public static final String KEY_SCREEN_SIZE = "screen_size";
    public static final String KEY_CAMERA_PREVIEW_SIZE = "camera_preview_size";
    public static final String KEY_CAMERA_ANGLE = "camera_angle";
    /**
     * detail holds the JSON object passed to BaseEvent.create, stored as given.
     */
    public static final String KEY_DETAIL = "detail";
    public static final String KEY_AUTH_FAILED_REASON = "auth_failed_reason";
    public static final String KEY_PARAM_VERSION = "param_version";
    public static final String KEY_SERVER_DETECTION_SUCCESS = "server_detection_success";
    public static final String KEY_SERVER_DETECTION_FAILED_MESSAGE = "server_detection_failed_message";
    public static final String KEY_SDK_DETECTION_SUCCESS = "sdk_detection_success";
    public static final String KEY_FINAL_SUCCESS = "final_success";
    public static final String KEY_FAILED_TIMES = "failed_times";
    public static final String KEY_FAILED_REASON = "failed_reason";
    public static final String KEY_GIVE_UP_TIMES = "give_up_times";
    public static final String KEY_UI_CALLBACK_RESULT = "ui_callback_result";
    public static final String KEY_CUSTOMER_USER_ID = "customer_user_id";
    public static final String KEY_ACTION_LOG = "action_log";
    /**
     * Unlike every other value here, this one starts with an underscore.
     */
    public static final String KEY_CURRENT_ACTION_DURATION = "_duration";
}
