/*
 * Stores the application context of a given context in a process-wide singleton.
 */
package muses.app.storage

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    private var applicationContext: Context? = null
    fun setContext(appContext: Context) {
        // Storing the application context instead of the passed one keeps short-lived contexts
        // such as an Activity from being held.
        applicationContext = appContext.applicationContext
    }

}
