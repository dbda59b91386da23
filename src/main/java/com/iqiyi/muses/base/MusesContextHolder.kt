/*
 * Keeps one application Context for the library, either bound through bindContext or found by
 * reflection on ActivityThread. Reading context while nothing is bound calls initContext.
 * initContext returns early once a value exists. Below JELLY_BEAN_MR2, when called off the main
 * thread, it posts the lookup to the front of the main queue instead of running it. initContext
 * and loadSystemContext are synchronized on the object.
 */
package com.iqiyi.muses.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.device.debug
import app.device.error
import app.device.verbose
import app.device.warn

object MusesContextHolder {

    private var appContext: Context? = null

    @Synchronized
    private fun initContext() {
        appContext.apply {
            if (this != null) {
                warn("MusesContext", "MusesContext#appContext has initialized")
                return
            }
        }
        debug("MusesContext", "try init MusesContext#appContext by reflect ActivityThread")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The posted task runs later, so this read of context returns null and a later
                // read sees the loaded value.
                Handler(Looper.getMainLooper()).postAtFrontOfQueue(InitContextTask)
                return
            }
        }
        loadSystemContext()
    }

    @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
    @Synchronized
    private fun loadSystemContext(): Context? {
        try {
            val clazz = Class.forName("android.app.ActivityThread")

            val currentActivityThreadMethod =
                clazz.getDeclaredMethod("currentActivityThread").apply {
                    isAccessible = true
                }
            val currentActivityThread = currentActivityThreadMethod.invoke(null)

            val getApplicationMethod =
                clazz.getDeclaredMethod("getApplication").apply { isAccessible = true }
            // If getApplication gives null or a non-Application, appContext stays unset and null
            // is returned. Any reflection failure is logged and also yields null.
            val application = getApplicationMethod.invoke(currentActivityThread) as? Application
            application?.run {
                verbose("MusesContext", "getSystemContext() success from ActivityThread")
                appContext = this
            }
            return application
        } catch (e: Throwable) {
            error("MusesContext", "getSystemContext", e)
        }
        return null
    }

    fun bindContext(context: Context?) {
        // A null argument starts the reflective lookup rather than clearing a context already
        // bound.
        if (context == null) {
            debug("MusesContext", "bindContext param context is null, just ignore")
            initContext()
            return
        }
        // Stores the application context rather than the argument, replacing any earlier value
        // without taking the lock.
        appContext = context.applicationContext
    }

    /**
     * Returns the bound application context.
     * Falls back to the Application obtained from ActivityThread if bindContext() was not called.
     */
    val context: Context?
        get() {
            appContext.apply {
                if (this === null) {
                    debug("MusesContext", "MusesContext#bindContext not called by app, use system context fallback")
                    initContext()
                }
            }
            return appContext
        }

    /**
     * Posted to the main looper; it drops the Context that loadSystemContext returns.
     */
    private object InitContextTask : Runnable {
        override fun run() {
            loadSystemContext()
        }
    }

}
