package org.velreren.basecore.utils;

import android.content.Context;

/**
 * The device ids computed before (android id, IMEI, MAC, qyid), kept so they are read once.
 */
public final class DeviceIdPrefs {
    private static final String FILE = "device_id_prefs";

    private DeviceIdPrefs() {
    }

    public static String get(Context context, String key) {
        return SpUtils.getStringFrom(context, key, "", FILE);
    }

    public static void save(Context context, String key, String value) {
        SpUtils.putStringFrom(context, key, value, FILE);
    }
}
