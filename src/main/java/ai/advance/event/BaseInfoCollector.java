package ai.advance.event;

import android.content.Context;

import org.json.JSONObject;

/**
 * Event that gathers named pieces of device and SDK info; create wraps them, with the versions
 * the subclass gives, as the event detail.
 */
public abstract class BaseInfoCollector extends BaseEvent {

    private final JSONObject eventInfo = new JSONObject();

    public BaseInfoCollector(Context context, String bizType, String sdkVersion) {
        super(context, bizType, sdkVersion);
        // Camera ids and count are read on their own thread, so construction does not wait on the
        // camera service.
        new EventWorkerThread(this).start();
    }

    public abstract String getNativeModelVersion();

    public abstract String getParamVersion();

    public abstract String getSoVersion();

    public void addEventInfo(String key, Object value) {
        synchronized (eventInfo) {
            try {
                eventInfo.put(key, value);
            } catch (Exception ignore) {
            }
        }
    }

    public JSONObject create() {
        addEventInfo(KEY_JNI_VERSION, getSoVersion());
        addEventInfo(KEY_NATIVE_MODEL_VERSION, getNativeModelVersion());
        addEventInfo(KEY_PARAM_VERSION, getParamVersion());
        JSONObject detail;
        synchronized (eventInfo) {
            try {
                detail = new JSONObject(eventInfo.toString());
            } catch (Exception e) {
                detail = new JSONObject();
            }
        }
        return create(detail);
    }
}
