/*
 * Provides top-level logging functions for five levels; each checks LogConfig.isEnabled() before
 * joining its tag and text.
 */
package app.device

/**
 * log utils
 */


fun verbose(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        // Tag "Net" and log "ok" give the message "Net ok".
        val message = "$tag $log"
    }
}

fun info(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        val message = "$tag $log"
    }
}


fun warn(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        val message = "$tag $log"
    }
}

fun debug(tag: String, log: String) {
    if (LogConfig.isEnabled()) {
        val message = "$tag $log"
    }
}

/**
 * The throwable defaults to null, so callers may omit it.
 */
fun error(tag: String, log: String, throwable: Throwable? = null) {
    if (LogConfig.isEnabled()) {
        val message = "$tag $log"
    }
}
