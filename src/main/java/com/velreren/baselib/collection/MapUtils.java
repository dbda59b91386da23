package com.velreren.baselib.collection;

import java.util.Map;

/**
 * Null-safe map reads.
 */
public class MapUtils {

    /**
     * The value under key, or "" when the map, the key or the value is missing.
     */
    public static String getValue(Map<String, String> map, String key) {
        if (map == null || key == null) {
            return "";
        }
        String value = map.get(key);
        return value == null ? "" : value;
    }
}
