/*
 * Keeps a single Gson instance that all callers share through getGson.
 */
package muses.app.gson

import com.google.gson.Gson

abstract class GsonHolder {
    companion object {
        @Transient
        private val gson = Gson()
        fun getGson() = gson
    }
}
