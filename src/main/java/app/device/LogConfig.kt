/*
 * Holds a process-wide logging switch that starts enabled, read through isEnabled().
 */
package app.device

object LogConfig {
    private var enabled: Boolean = true

    fun isEnabled() = enabled

}
