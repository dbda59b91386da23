package app.log

import com.muses.musessdk.app.device.debug as deviceDebug
import com.muses.musessdk.app.device.info as deviceInfo

object Logger {

    /**
     * JvmStatic lets Java callers write Logger.info directly instead of going through INSTANCE.
     */
    @JvmStatic
    fun info(tag: String, log: String) {
        deviceInfo(tag, log)
    }

    @JvmStatic
    fun debug(tag: String, log: String) {
        deviceDebug(tag, log)
    }

}
