/*
 * Gathers an event's name and attributes, then build makes a ReportData from them; the attributes
 * map is copied, so later puts do not change events already built.
 */
package report;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Collects the attributes of one event and builds it.
 */
public class ReportBuilder {
    private final String name;
    private final HashMap<String, Object> params = new HashMap<>();
    public boolean immediate;

    public ReportBuilder(String name) {
        this.name = name;
    }

    /**
     * The value comes before the key; a repeated key replaces the earlier value.
     */
    public void put(Object value, String key) {
        params.put(key, value);
    }

    /**
     * Adds every entry of the object; null adds nothing.
     */
    public void putAll(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.opt(key));
        }
    }

    public ReportData build() {
        ReportData data = new ReportData();
        // A null name becomes the text "null".
        data.name = String.valueOf(name);
        data.params = new HashMap<>(params);
        data.immediate = immediate;
        return data;
    }
}
