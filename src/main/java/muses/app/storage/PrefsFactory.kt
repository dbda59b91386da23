/*
 * Builds preference delegates that all use the muses_pref file, taking the context from setContext
 * or else from MusesContextHolder.
 */
package muses.app.storage

import android.content.Context
import app.device.PreferenceDelegate
import com.iqiyi.muses.base.MusesContextHolder

object PrefsFactory {
    private var context: Context? = null

    fun setContext(appContext: Context) {
        context = appContext
    }

    /**
     * The context is chosen when the delegate is built, so a later setContext does not affect
     * delegates created earlier.
     */
    fun <T : Any> createPrefs(value: T): PreferenceDelegate<T> {
        return PreferenceDelegate(
            context = context ?: MusesContextHolder.context!!,
            prefKey = "",
            default = value,
            prefsName = "muses_pref"
        )
    }
}
