/*
 * Receives an exception tagged with its module, as sent by Clinic.logError.
 */
package com.velreren.qyui.clinic

interface ExceptionReporter {
    fun report(module: String, exception: Exception)
}
