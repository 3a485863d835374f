/*
 * Builds a JSON event record. The constructor fills one shared parameter object with app id,
 * locale, business type, SDK version, creation timestamp and event type. create() adds device
 * data, the caller's detail and the elapsed time to that object. start() must run before create()
 * to get a nonzero cost. create() returns and changes that same object on every call.
 */
package ai.advance.event;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Extends EventKeys so its key constants can be used without qualification.
 */
public abstract class BaseEvent extends EventKeys {

    private String eventType;
    private String bizType;
    private String sdkVersion;
    private JSONObject commonParams;
    protected Context context;
    private long startTime;

    public BaseEvent(Context context, String bizType, String sdkVersion) {
        this.bizType = bizType;
        this.sdkVersion = sdkVersion;
        this.eventType = "event";
        this.context = context;
        commonParams = new JSONObject();
        synchronized (this) {
            if (this.context != null) {
                putCommonParam(KEY_APP_ID, this.context.getPackageName());
            }
            putCommonParam(KEY_LOCALE, Locale.getDefault().toString());
            if (this.bizType != null) {
                putCommonParam(KEY_BIZ_TYPE, this.bizType);
            }
            putCommonParam(KEY_SDK_VERSION, this.sdkVersion);
            // The timestamp marks construction, not the later create() call.
            putCommonParam(KEY_EVENT_TIME_STAMP, System.currentTimeMillis());
            putCommonParam(KEY_EVENT_TYPE, this.eventType);
        }

    }

    /**
     * Nests mobileInfo and detail under info, then records the cost; commonParams is never
     * reassigned, so the check only guards the field itself.
     */
    public JSONObject create(JSONObject detailInfo) {
        if (commonParams != null) {
            JSONObject info = new JSONObject();
            try {
                // If the deviceId or networkStatus lookup fails, only that value is lost. If
                // getMobileInfo itself throws, info has no mobileInfo, but detail is still added.
                JSONObject mobileInfo = DeviceInfoHelper.getMobileInfo();
                try {
                    mobileInfo.put(KEY_DEVICE_ID, DeviceInfoHelper.getDeviceId(context));
                    mobileInfo.put(KEY_NETWORK_STATUS, DeviceInfoHelper.getNetworkStatus(context));
                } catch (Exception ignore) {

                }
                info.put(KEY_MOBILE_INFO, mobileInfo);
            } catch (Exception ignore) {

            }
            try {
                info.put(KEY_DETAIL, detailInfo);
            } catch (Exception ignore) {

            }
            try {
                // Each call replaces info, so a second create() drops the earlier detail and
                // device data.
                commonParams.put(KEY_INFO, info);
            } catch (Exception ignore) {

            }
            // Example: start() at 1000 and create() at 1350 give a cost of 350. Without start(),
            // startTime stays 0 and the cost is 0.
            if (startTime > 0L) {
                putCommonParam(KEY_EVENT_COST_IN_MILLISECONDS, System.currentTimeMillis() - startTime);
            } else {
                putCommonParam(KEY_EVENT_COST_IN_MILLISECONDS, 0);
            }
        }
        return commonParams;
    }

    /**
     * Errors from put are swallowed, so a value that put rejects is simply absent from the event.
     */
    public void putCommonParam(String key, Object value) {
        if (commonParams != null) {
            try {
                commonParams.put(key, value);
            } catch (Exception ignore) {

            }
        }
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

}
