package com.iqiyi.muses.uploader.log

import app.device.LogConfig

/**
 * Does nothing unless LogConfig.isEnabled is true.
 */
fun logDebug(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        // the message is built but not written anywhere
        val message = "$tag $log"
    }
}

/**
 * Same gating as logDebug.
 */
fun logInfo(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        // the message is built but not written anywhere
        val message = "$tag $log"
    }
}
