/*
 * Contract for string key-value storage that takes a Context on every call. putStringToPrefs
 * targets a named preferences file instead of the default one.
 */
package com.velreren.security.fingerprint.wrapper.storage;

import android.content.Context;

public interface Storage {

    String getString(Context context, String key, String defaultValue);

    void putString(Context context, String key, String value);

    void putStringToPrefs(Context context, String key, String value, String prefs);

}
