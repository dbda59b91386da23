/*
 * Most of the methods here are aliases that forward to a few primary readers and writers:
 * getString, getInt, getLong, getBoolean, getJsonObject, getJsonArray, getJsonObjectAt,
 * getArrayItem and put. The behaviour for each kind of value therefore lives in one place. toMap
 * is the only method that parses text.
 */
package com.iqiyi.passportsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Null-safe reads and writes of org.json values for the passport code. A missing object or key
 * gives the default (empty string, 0, false or null); a write never throws.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for an absent key and for JSON null. Checking it first makes
        // {"name":null} give defaultValue rather than the text "null" that optString would return.
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        // Values that are not strings are turned into text, so {"id":12} gives "12".
        return json.optString(key, defaultValue);
    }

    public static String getStringWithDefault(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    public static String readString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // A number is truncated to an int, so 3.9 gives 3. A numeric string such as "7" gives 7,
        // while JSON null or other text gives defaultValue.
        return json == null || key == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static int getIntWithDefault(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    public static int readInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        // Converts values the same way as getInt, but to a long, so numbers beyond the int range
        // keep their value.
        return json == null || key == null ? defaultValue : json.optLong(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        // Accepts real booleans and the strings "true" and "false" in any case. Anything else
        // gives defaultValue.
        return json == null || key == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static boolean readBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        // A key that holds an array, a string or null gives null, just as a missing key does.
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONObject optObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONObject readObj(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONObject readObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONArray optArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONArray readArr(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        // An index out of range gives null instead of throwing, as does an entry that is not an
        // object; for example, index 5 of a three-element array gives null.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject optJsonObject(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject optObjectAt(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONObject getObjectItem(JSONArray array, int index) {
        return getJsonObjectAt(array, index);
    }

    public static JSONArray getArrayItem(JSONArray array, int index) {
        return array == null ? null : array.optJSONArray(index);
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            // A null value removes the key rather than storing JSON null. A NaN or infinite number
            // makes org.json throw.
            json.put(key, value);
        } catch (JSONException e) {
            // a key or value org.json refuses is left out
        }
    }

    public static void putValue(JSONObject json, String key, Object value) {
        put(json, key, value);
    }

    /**
     * The top-level members of a JSON object text as strings; empty when the text is no object.
     */
    public static Map<String, String> toMap(String jsonText) {
        Map<String, String> map = new HashMap<>();
        // Null or empty text returns the empty map without trying to parse it.
        if (jsonText == null || jsonText.isEmpty()) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(jsonText);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays become their JSON text, numbers become their text and
                // JSON null becomes "null". Key order is not kept because the map is a HashMap.
                map.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            // not an object: no members
        }
        // A new map is built on every call, so the caller may change it freely.
        return map;
    }
}
