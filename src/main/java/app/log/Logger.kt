/*
 * Forwards info, debug and error calls to the app.device functions through aliased imports, as
 * static methods for Java.
 */
package app.log

import app.device.debug as deviceDebug
import app.device.info as deviceInfo
import app.device.error as deviceError

object Logger {

    @JvmStatic
    fun info(tag: String, log: String) {
        deviceInfo(tag, log)
    }

    @JvmStatic
    fun debug(tag: String, log: String) {
        deviceDebug(tag, log)
    }

    @JvmStatic
    fun error(tag: String, log: String) {
        // No throwable is passed, so it stays null.
        deviceError(tag, log)
    }

}
