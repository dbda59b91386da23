/*
 * Joins the tag and message with a space, but only when LogConfig reports logging as enabled.
 */
package com.iqiyi.muses.publish.convert

import app.device.LogConfig

internal object MusesLog {
    fun log(tag: String, log: String) {
        if (LogConfig.isEnabled()) {
            val text = "$tag $log"
        }
    }
}
