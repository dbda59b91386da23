/*
 * Reads the hardware name from /proc/cpuinfo, falling back to Build.HARDWARE.
 */
package app.device

import android.os.Build
import java.io.File

object HardwareInfo {

    @JvmStatic
    fun getHardware() =
        runCatching {
            // Takes the text after the last space on the first line containing Hardware, ignoring
            // case.
            File("/proc/cpuinfo").readLines()
                .firstOrNull { it.contains("Hardware", true) }
                ?.substringAfterLast(' ')
        }.getOrElse {
            null
        } ?: Build.HARDWARE
}
