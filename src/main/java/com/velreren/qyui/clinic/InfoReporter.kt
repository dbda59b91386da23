/*
 * Receives an info object tagged with its module, as sent by Clinic.logInfo.
 */
package com.velreren.qyui.clinic

interface InfoReporter {
    fun report(module: String, info: Any)
}
