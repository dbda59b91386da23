/*
 * Wraps the private preferences file as a process-wide singleton and keeps a memory map of strings
 * in front of it. A read fills the map from the file on its first miss. A write updates the map at
 * once and saves to the file asynchronously with apply.
 */
package org.velreren.basecore.file.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's default preferences with an in-memory copy of the values read or written through it,
 * so repeated reads of a key do not go to the file.
 */
public class SpStore {

    private static volatile SpStore instance;

    private final SharedPreferences prefs;
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private SpStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("default_sharePreference", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; the application context of the first caller is the one kept.
     */
    public static SpStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SpStore.class) {
                if (instance == null) {
                    instance = new SpStore(context);
                }
            }
        }
        return instance;
    }

    public String getString(String key, String def) {
        String value = cache.get(key);
        if (value == null) {
            value = prefs.getString(key, null);
            // A missing key returns def without caching it, so every later read checks the file
            // again.
            if (value == null) {
                return def;
            }
            cache.put(key, value);
        }
        return value;
    }

    public void putString(String key, String value) {
        // A ConcurrentHashMap cannot hold null, so putting null removes the key instead.
        if (value == null) {
            remove(key);
            return;
        }
        cache.put(key, value);
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        cache.remove(key);
        prefs.edit().remove(key).apply();
    }
}
