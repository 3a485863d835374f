package com.galbenia.vangogh.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the vendor's native global store: keeps each value given, with its flag, in memory. */
public class storage {
    private static final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public static void globalSet(String key, String value, int flag) {
        values.put(key, new Object[] {value, flag});
    }
}
