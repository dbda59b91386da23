/*
 * Reads and writes strings in the "qy_id_prefs" file through SpUtils; a missing key or a null
 * context reads as an empty string, and a null context skips the write.
 */
package org.velreren.basecore.utils;

import android.content.Context;

/**
 * The qyid and its history ("qyid_v1", "pre_u").
 */
public final class IdSharedPrefs {
    private static final String FILE = "qy_id_prefs";

    private IdSharedPrefs() {
    }

    public static String get(Context context, String key) {
        return SpUtils.getStringFrom(context, key, "", FILE);
    }

    public static void put(Context context, String key, String value) {
        SpUtils.putStringFrom(context, key, value, FILE);
    }
}
