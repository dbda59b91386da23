/*
 * Exposes the device model with whitespace removed and uppercased, and a hardware name read from
 * /proc/cpuinfo with Build.HARDWARE as fallback.
 */
package app.device

import android.os.Build
import java.io.File
import java.util.Locale

object DeviceInfo {
    @JvmStatic
    val model: String
        get() = Build.MODEL.filterNot { it.isWhitespace() }.uppercase(Locale.getDefault())

    @JvmStatic
    fun getHardware() =
        runCatching {
            // A read error or a missing Hardware line both fall through to Build.HARDWARE.
            File("/proc/cpuinfo").readLines()
                .firstOrNull { it.contains("Hardware", true) }
                ?.substringAfterLast(' ')
        }.getOrElse {
            null
        } ?: Build.HARDWARE
}
