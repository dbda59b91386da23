/*
 * Backs a Kotlin delegated property with a private-mode SharedPreferences file. Each get or set
 * resolves the key, then chooses the typed accessor by the runtime type of the default or the
 * value. Long, String, Int, Boolean and Float map to matching accessors, Double is stored as its
 * string form, and other types throw IllegalArgumentException.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import kotlin.reflect.KProperty

class PreferenceDelegate<T : Any>(
        private val context: Context,
        private val prefKey: String,
        private val default: T,
        private val prefsName: String,
        private val commit: Boolean = false
) {

    /**
     * Opened lazily, so the preferences file is loaded only on the first read or write.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(prefsName, Context.MODE_PRIVATE) }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun readValue(key: String): T {
        // A Double default of 2.5 parses the stored string and falls back to 2.5 when the key is
        // absent or the string is not a number.
        return (when (default) {
            is Long -> prefs.getLong(key, default)
            is String -> prefs.getString(key, default) ?: default
            is Int -> prefs.getInt(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            is Double -> prefs.getString(key, default.toString())?.toDoubleOrNull() ?: default
            else -> throw IllegalArgumentException("This type can't be fetched from Preferences")
        } as T)
    }


    private fun getKey(property: KProperty<*>): String {
        // With an empty prefKey, a property named userName uses the key "username", lowercased in
        // the default locale.
        return if (prefKey.isEmpty()) {
            property.name.lowercase(Locale.getDefault())
        } else {
            prefKey
        }
    }

    @SuppressLint("ApplySharedPref")
    private fun writeValue(key: String, value: T): Any {
        val editor = prefs.edit()

        when (value) {
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Double -> editor.putString(key, value.toString())
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }
        // commit writes synchronously and returns its Boolean result, while apply queues the write
        // and yields Unit.
        return  if (commit) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(getKey(property))
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(getKey(property), value)
    }


}
