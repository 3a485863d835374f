/*
 * Serializes the four motion-detection fields into a new JSONObject.
 */
package options;

import org.json.JSONObject;

/** The motion-detection settings of a detection config. */
public class DetectionParams {
    public String value;
    public boolean enabled;
    public String extra;
    public String data;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A null string field ends up absent, because JSONObject.put with a null value removes
            // the key.
            json.put("value", value);
            json.put("enabled", enabled);
            json.put("extra", extra);
            json.put("data", data);
        } catch (Exception ignored) {
        }
        return json;
    }
}
