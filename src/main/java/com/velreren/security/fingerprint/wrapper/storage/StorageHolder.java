/*
 * Static facade over the active Storage, defaulting to SharedPrefStorage. Every read and write
 * goes to whichever instance is current at call time.
 */
package com.velreren.security.fingerprint.wrapper.storage;

import android.content.Context;

public class StorageHolder {

    private static Storage storage;

    static {
        storage = new SharedPrefStorage();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return storage.getString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        storage.putString(context, key, value);
    }

    public static void putStringToPrefs(Context context, String key, String value, String prefs) {
        storage.putStringToPrefs(context, key, value, prefs);
    }

    /**
     * Null is ignored, so the previous storage stays in use when a config leaves storage unset.
     */
    public static void setStorage(Storage storage) {
        if (storage != null) {
            StorageHolder.storage = storage;
        }
    }

}
