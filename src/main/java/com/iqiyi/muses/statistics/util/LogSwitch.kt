/*
 * Process-wide logging flag, true at start, read by the log function.
 */
package com.iqiyi.muses.statistics.util

object LogSwitch {
    private var enabled = true

    fun isEnabled(): Boolean {
        return enabled
    }
}
