/*
 * Joins tag and message with a space when LogSwitch allows logging.
 */
package com.iqiyi.muses.statistics.util

fun log(tag: String, log: String) {
    if (!LogSwitch.isEnabled()) return

    val logContent = tag + " " + log
}
