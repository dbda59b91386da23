/*
 * Sends log messages to Logger and then to a reporter built by a replaceable factory. Errors go to
 * an exception reporter and info to an info reporter.
 */
package com.velreren.qyui.clinic

import com.velreren.qyui.log.Logger

object Clinic {

    /**
     * The default factory's reporters do nothing, so only Logger output appears until another
     * factory is assigned.
     */
    var factory: ReporterFactory = object : ReporterFactory {
        override fun createInfoReporter(): InfoReporter {
            return object : InfoReporter {
                override fun report(module: String, info: Any) {
                }
            }
        }

        override fun createExceptionReporter(): ExceptionReporter {
            return object : ExceptionReporter {
                override fun report(module: String, exception: Exception) {
                }
            }
        }
    }

    /**
     * The factory is asked for a reporter on every call, so a newly assigned factory takes effect
     * from the next call.
     */
    fun logError(module: String, exception: Exception) {
        Logger.error(module, exception)
        factory.createExceptionReporter().report(module, exception)
    }

    fun logInfo(module: String, info: Any) {
        Logger.info(module, info)
        factory.createInfoReporter().report(module, info)
    }
}
