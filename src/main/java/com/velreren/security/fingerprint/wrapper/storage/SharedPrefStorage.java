/*
 * Default Storage backed by Android SharedPreferences, looking the preferences file up by name on
 * every call rather than keeping a reference.
 */
package com.velreren.security.fingerprint.wrapper.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * getString and putString share the "default_sharePreference" file in
 * MODE_PRIVATE.
 */
class SharedPrefStorage implements Storage {

    private SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, "default_sharePreference");
    }

    private SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return getDefaultPrefs(context).getString(key, defaultValue);
    }

    @Override
    public void putString(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously. A
        // following getString sees the value, but no write failure is reported to the caller.
        getDefaultPrefs(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    @Override
    public void putStringToPrefs(Context context, String key, String value, String prefs) {
        // Unlike putString, this writes to the caller-named file given by prefs, also in
        // MODE_PRIVATE.
        getPrefs(context, prefs).edit()
                .putString(key, value)
                .apply();
    }

}
