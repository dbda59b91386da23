/*
 * Keeps fingerprint state in public static fields that any caller in the process can read or
 * overwrite. It also holds an enabled flag that starts false and changes only through setEnabled;
 * FingerprintDnsPolicy checks that flag before using stored addresses.
 */
package com.velreren.security.fingerprint.util;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.security.fingerprint.wrapper.storage.StorageHolder;

import org.json.JSONObject;

public class FingerprintState {

    public static String fingerprint;
    public static String deviceKey;
    public static String cacheToken;
    public static long cacheTime;
    public static String cacheKey;

    public static JSONObject config;

    private static boolean enabled = false;

    public static String getFingerprint() {
        // Returns "" when the stored fingerprint is empty or when FingerPrintUtils.isExpired
        // judges the cached token, key and time expired, so callers get an empty string in place
        // of an expired fingerprint.
        return !TextUtils.isEmpty(fingerprint) && !FingerPrintUtils.isExpired(cacheToken, cacheKey, cacheTime) ? fingerprint
                : "";
    }

    public static String getDeviceKey() {
        return deviceKey;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void reportBi(Context context, String errorMsg) {
        StorageHolder.putStringToPrefs(context, "BI_FINGER_PRINT", errorMsg, "bi4sdk");
    }

    public static void setEnabled(boolean enabled) {
        FingerprintState.enabled = enabled;
    }
}
