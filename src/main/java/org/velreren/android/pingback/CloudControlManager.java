/*
 * Keeps server-supplied allow-lists and storage hints in static state and answers whether a value
 * may pass for a given control key. requestSwitch fetches the switch at most once per process. On
 * success it hands the "pingback_ctrl" object to applyRules, which builds a Rule per known key,
 * stores the storage hints and writes the JSON to a cache file, and it hands the "pingback" object
 * to applySidConfig. isAllowed answers only while enabled, and on first use it starts a background
 * loadFromCache that replays the cached JSON without writing it back. applySwitch takes the same
 * path for switch JSON that arrives by other means.
 */
package org.velreren.android.pingback;

import android.os.Build;
import android.text.TextUtils;

import com.velreren.network.http.Callback;
import com.velreren.network.http.Request;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.internal.SidSettings;
import org.velreren.android.pingback.internal.executor.TaskExecutor;
import org.velreren.android.pingback.internal.log.FeatureFlags;
import org.velreren.android.pingback.internal.util.PingbackUtils;
import org.velreren.android.pingback.utils.DeviceInfo;
import org.velreren.android.pingback.util.FileUtils;

/** Applies pingback cloud control parameters */
public class CloudControlManager {
    /**
     * Only these keys are read from a control object; apart from storage_prefer and use_mmkv, any
     * other key in it is ignored.
     */
    private static final String[] CLOUD_CONTROL_KEYS = { // Configurable keys from cloud control
        "startupexit_pbcldctr",
        "player_pbcldctr",
        "act_pbcldctr",
        "ins_pbcldctr",
        "qos_pbcldctr",
        "evt_pbcldctr",
        "backtrace"
    };
    /**
     * Maps a control key to its Rule. Entries are replaced key by key and never removed, so a key
     * missing from a later control object keeps its earlier rule.
     */
    private static final HashMap<String, Rule> rules = new HashMap<>(CLOUD_CONTROL_KEYS.length);
    private static String storagePrefer = "";
    private static String useMmkv = "";
    /**
     * hasLoaded and isLoading stop loadFromCache from starting again once it has run or while it
     * is running; applyRules also sets hasLoaded.
     */
    private static boolean hasLoaded = false;
    private static boolean isLoading = false;
    /**
     * Master switch set by setEnabled; while it is false, isAllowed returns false and applyRules
     * does nothing.
     */
    private static boolean enabled = false;
    /**
     * Set by setHandled and checked by requestSwitch; requested then limits the request to one
     * attempt.
     */
    private static boolean enableFlag = true;
    private static boolean requested = false;

    /**
     * Saves the param rules
     * @param jsonString JSON content from cloud control
     */
    private static void saveToFile(String jsonString) {
        File file = getCacheFile();
        if (file != null) {
            // A null string is written as empty text, which later makes loadFromCache skip
            // parsing.
            FileUtils.writeText(jsonString == null ? "" : jsonString, file);
        }
    }

    /**
     * Returns null when no storage directory is available; callers then skip the read or the
     * write.
     */
    private static File getCacheFile() {
        File dir = FileUtils.getStorageDir(ContextHolder.getContext());
        if (dir != null) {
            return new File(dir, "pb_cloud_control");
        }
        return null;
    }

    /**
     * Splits a comma-separated value into a set, so "a,b,a" gives {a, b}. Items are not trimmed,
     * so "a, b" holds " b". Returns null for a missing or empty value.
     */
    private static Set<String> parseKeySet(JSONObject jsonObject, String key) {
        String content = jsonObject.optString(key);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return new HashSet<>(Arrays.asList(content.split(",")));
    }

    public static String getStoragePrefer() {
        return storagePrefer;
    }

    public static String getUseMmkv() {
        return useMmkv;
    }

    /**
     * The first call only starts the background load and then looks in the map as it is, so early
     * calls return false until the rules arrive.
     */
    static boolean isAllowed(String key, String value) {
        if (key == null || value == null || !enabled) {
            return false;
        }

        if (!hasLoaded && !isLoading) {
            loadFromCache();
        }
        Rule rule = rules.get(key);
        return rule != null && rule.contains(value);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Loads the cached rules in the background */
    private static void loadFromCache() {
        // Set before the task is queued, so further isAllowed calls do not queue a second load.
        isLoading = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String jsonString = null;
                File file = getCacheFile();
                if (file != null) {
                    jsonString = FileUtils.readText(file);
                }
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        // false because this content came from the file and needs no write-back.
                        applyRules(object, false);
                    } catch (JSONException e) {
                        FeatureFlags.logError("PingbackManager.CloudControlManager", e);
                    }
                }
                // Marked loaded even when the file is missing, empty or unparsable, so the load is
                // not tried again.
                hasLoaded = true;
                isLoading = false;
            }
        });
    }

    /** Whether backtrace messages is allowed to be sent. */
    static boolean isBacktraceAllowed(String loggerName) {
        return isAllowed("backtrace", loggerName);
    }

    /**
     * @return The 'content' object
     */
    private static JSONObject parseContent(String jsonContent) {
        // Returns the "content" object of a response, or null for empty text, malformed JSON or a
        // response without that object.
        if (TextUtils.isEmpty(jsonContent))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            return jsonObject.optJSONObject("content");
        } catch (JSONException e) {
            FeatureFlags.logException("PingbackManager.CloudControlManager", e);
            return null;
        }
    }

   /** Requests the remote switch for pingback configurations. */
    static void requestSwitch() {
        if (!enableFlag) return;
        if (requested) return;
        // Set before the platform-id check, so a missing platform id also prevents any later
        // request.
        requested = true;
        final ParameterDelegate appInfo = PingbackConfig2.getDefaultConfig().getAppInfo();
        if (TextUtils.isEmpty(appInfo.getPlatformId())) return;
        new Request.Builder<String>()
                .method(Request.Method.GET)
                .url("http://api.example/fusion/3.0/switch/ext")
                .addParam("content", "pingback_ctrl,pingback")
                .addParam("platform_id", appInfo.getPlatformId())
                .addParam("qyid", appInfo.getQyId())
                .addParam("app_k", appInfo.getAppKey())
                .addParam("app_v", appInfo.getAppVersion())
                .addParam("dev_os", Build.VERSION.RELEASE)
                .addParam("dev_ua", PingbackUtils.encode(DeviceInfo.getUserAgentInfo()))
                .autoAddParams(false)
                .responseType(String.class)
                .build()
                .sendRequest(new Callback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        if (e != null) {
                            FeatureFlags.logException("PingbackManager.CloudControlManager", e);
                        } else {
                            FeatureFlags.logMessage("PingbackManager.CloudControlManager", "Failed to request Switch.");
                        }
                    }

                    @Override
                    public void onSuccess(String jsonContent) {
                        JSONObject content = parseContent(jsonContent);
                        if (content != null) {
                            // Rules are applied only while enabled, but the sid settings are
                            // applied either way.
                            if (enabled) applyRules(content.optJSONObject("pingback_ctrl"), true);
                            applySidConfig(content.optJSONObject("pingback"));
                        }
                    }
                })
        ;
    }

    public static void setHandled(boolean handled) {
        enableFlag = handled;
    }
    public static void setEnabled(boolean enabled) {
        CloudControlManager.enabled = enabled;
    }

    /**
     * asyncWrite is true for content from the network, which is then persisted, and false for
     * content read from the cache. A null or empty object leaves existing rules and hints as they
     * are; from the network it also empties the cache file.
     */
    private static void applyRules(JSONObject jsonObject, boolean asyncWrite) {
        if (!enabled) return;

        hasLoaded = true;
        if (jsonObject != null && jsonObject.length() > 0) {
            for (int i = 0; i < CLOUD_CONTROL_KEYS.length; i++) {
                String key = CLOUD_CONTROL_KEYS[i];
                Set<String> keys = parseKeySet(jsonObject, key);
                if (keys != null && !keys.isEmpty()) {
                    rules.put(key, new Rule(key, keys));
                }
            }
            // Both hints are overwritten on every non-empty object and fall back to empty strings
            // when absent.
            storagePrefer = jsonObject.optString("storage_prefer", "");
            useMmkv = jsonObject.optString("use_mmkv", "");
            if (asyncWrite) saveToFile(jsonObject.toString());
        } else {
            if (asyncWrite) saveToFile(""); // Clears the cached content
        }
    }

    private static void applySidConfig(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // A missing key yields -1, and only positive values are applied, so zero or negative
        // values leave SidSettings unchanged.
        int sidHotInterval = jsonObject.optInt("sid_hot_interval", -1);
        if (sidHotInterval > 0) SidSettings.setHotInterval(sidHotInterval);
        int sidTotal = jsonObject.optInt("sid_total", -1);
        if (sidTotal > 0) SidSettings.setTotal(sidTotal);
    }

    /**
     * Accepts either a full switch content with "pingback_ctrl" and "pingback" children, or a bare
     * control object that is applied directly. jsonObject must not be null.
     */
    static void applySwitch(JSONObject jsonObject) {
        if (jsonObject.has("pingback_ctrl")) {
            if (enabled) applyRules(jsonObject.optJSONObject("pingback_ctrl"), true);
            applySidConfig(jsonObject.optJSONObject("pingback"));
        } else if (enabled) {
            applyRules(jsonObject, true);
        }
    }

    /**
     * Allow-list for one control key; contains is false when the set is null.
     */
    private static class Rule {
        final String key;
        final Set<String> values;
        Rule(String key, Set<String> values) {
            this.key = key;
            this.values = values;
        }
        boolean contains(String item) {
            return values != null && values.contains(item);
        }
    }
}
