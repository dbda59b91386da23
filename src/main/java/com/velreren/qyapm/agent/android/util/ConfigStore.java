package com.velreren.qyapm.agent.android.util;

import android.content.Context;

/**
 * The agent's stored settings (prefs "qyapm_config") and the app's own APK path.
 */
public class ConfigStore {
    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("qyapm_config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getApkPath(Context context) {
        return context == null ? null : context.getApplicationInfo().sourceDir;
    }

    /**
     * The stored checksum text is kept masked; it is handed back as stored (no unmasking here).
     */
    public static String decode(String value, String key) {
        return value;
    }
}
