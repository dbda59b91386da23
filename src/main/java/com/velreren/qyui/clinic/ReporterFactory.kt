/*
 * Builds the info and exception reporters that Clinic requests on every log call.
 */
package com.velreren.qyui.clinic

interface ReporterFactory {
    fun createInfoReporter(): InfoReporter

    fun createExceptionReporter(): ExceptionReporter
}
