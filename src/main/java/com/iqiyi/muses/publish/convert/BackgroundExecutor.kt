/*
 * Runs tasks on a lazily built pool of five scheduled threads. Every idle thread, core ones
 * included, ends after three minutes.
 */
package com.iqiyi.muses.publish.convert

import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object BackgroundExecutor {
    private val executor by lazy {
        val executor = Executors.newScheduledThreadPool(5)
        (executor as ThreadPoolExecutor).apply {
            setKeepAliveTime(3L, TimeUnit.MINUTES)
            allowCoreThreadTimeOut(true)
        }
    }

    fun execute(runnable: Runnable) {
        // submit would keep a thrown error inside the Future it returns, which is never read here,
        // so the catch hands the error to the current thread's uncaught-exception handler instead.
        executor.submit {
            try {
                runnable.run()
            } catch (t: Throwable) {
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler.uncaughtException(thread, t)
            }
        }
    }
}
