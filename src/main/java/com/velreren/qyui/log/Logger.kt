package com.velreren.qyui.log

import android.util.Log

/**
 * The one logger of the style engine (its files also name it utils.Logger and util.Logger).
 * Messages go to android.util.Log while [isEnabled]; errors are always written.
 */
object Logger {

    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun log(tag: String, vararg msg: Any?) {
        if (enabled) Log.v(tag, join(msg))
    }

    @JvmStatic
    fun debug(tag: String, vararg msg: Any?) {
        if (enabled) Log.d(tag, join(msg))
    }

    @JvmStatic
    fun info(tag: String, vararg msg: Any?) {
        if (enabled) Log.i(tag, join(msg))
    }

    @JvmStatic
    fun error(tag: String, vararg msg: Any?) {
        val t = msg.firstOrNull { it is Throwable } as Throwable?
        Log.e(tag, join(msg), t)
    }

    private fun join(msg: Array<out Any?>): String = msg.joinToString("") { it.toString() }
}
