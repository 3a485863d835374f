package com.selnera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class IpValidator {
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /** True for a dotted IPv4 address, four numbers 0-255 without leading zeros. */
    public static boolean isValid(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** Each key of the JSON object with its value as text; null for no object. */
    public static Map<String, String> parseUserParams(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
        return params;
    }
}
