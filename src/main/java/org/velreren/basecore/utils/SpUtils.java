/*
 * Wraps Context.getSharedPreferences in private mode with typed get and put helpers, most of which
 * funnel into a variant that takes a file name. prefs maps a null or empty file name to
 * DEFAULT_FILE. Every method tolerates a null context: getters return the default they were given,
 * and putters do nothing. Writes use apply unless the boolean putString asks for commit. Several
 * methods are aliases whose parameters come in a different order, so the position of the file
 * against the key matters.
 */
package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. Without a file name the values live in the app's default file.
 */
public class SpUtils {

    /**
     * Package-private; also the file that prefs picks for a null or empty name.
     */
    static final String DEFAULT_FILE = "default_sharePreference";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file == null || file.isEmpty() ? DEFAULT_FILE : file,
                Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(context, key, def, DEFAULT_FILE);
    }

    public static boolean getBoolean(Context context, String key, boolean def, String file) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning def.
        return context == null ? def : prefs(context, file).getBoolean(key, def);
    }

    public static float getFloat(Context context, String key, float def) {
        // Unlike the other getters, getFloat has no file variant and always reads the default
        // file.
        return context == null ? def : prefs(context, DEFAULT_FILE).getFloat(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return getInt(context, key, def, DEFAULT_FILE);
    }

    public static int getInt(Context context, String key, int def, String file) {
        return context == null ? def : prefs(context, file).getInt(key, def);
    }

    public static int getIntInFile(Context context, String key, int def, String file) {
        return getInt(context, key, def, file);
    }

    public static long getLong(Context context, String key, long def) {
        return getLong(context, key, def, DEFAULT_FILE);
    }

    public static long getLong(Context context, String key, long def, String file) {
        return context == null ? def : prefs(context, file).getLong(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return getStringFrom(context, key, def, DEFAULT_FILE);
    }

    public static String getStringFrom(Context context, String key, String def, String file) {
        return context == null ? def : prefs(context, file).getString(key, def);
    }

    public static String getStringInFile(Context context, String key, String def, String file) {
        return getStringFrom(context, key, def, file);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value, DEFAULT_FILE);
    }

    public static void putBoolean(Context context, String key, boolean value, String file) {
        if (context != null) {
            prefs(context, file).edit().putBoolean(key, value).apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, key, value, DEFAULT_FILE);
    }

    public static void putInt(Context context, String key, int value, String file) {
        if (context != null) {
            prefs(context, file).edit().putInt(key, value).apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, key, value, DEFAULT_FILE);
    }

    public static void putLong(Context context, String key, long value, String file) {
        if (context != null) {
            prefs(context, file).edit().putLong(key, value).apply();
        }
    }

    public static void putString(Context context, String key, String value) {
        putStringFrom(context, key, value, DEFAULT_FILE);
    }

    /**
     * commit writes synchronously; otherwise the write is applied in the background.
     */
    public static void putString(Context context, String key, String value, boolean commit) {
        if (context != null) {
            // This variant always writes to the default file, whatever file other calls use.
            SharedPreferences.Editor editor = prefs(context, DEFAULT_FILE).edit().putString(key, value);
            if (commit) {
                // commit blocks the calling thread until the write reaches disk.
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    /**
     * The file comes before the key here, unlike putStringFrom, so putString(ctx, "f", "k", "v")
     * writes "v" under "k" in the file "f".
     */
    public static void putString(Context context, String file, String key, String value) {
        putStringFrom(context, key, value, file);
    }

    public static void putStringFrom(Context context, String key, String value, String file) {
        if (context != null) {
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // later get in this process sees the value immediately.
            prefs(context, file).edit().putString(key, value).apply();
        }
    }

    /**
     * Same argument order as the four-argument putString: file second, key third.
     */
    public static void putStringInFile(Context context, String file, String key, String value) {
        putStringFrom(context, key, value, file);
    }
}
