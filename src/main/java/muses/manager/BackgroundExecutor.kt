/*
 * Runs submitted work on a lazily created pool of five core threads, which may end after three
 * idle minutes.
 */
package muses.manager

import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object BackgroundExecutor {
    private val executor: ThreadPoolExecutor by lazy {
        (Executors.newScheduledThreadPool(5) as ThreadPoolExecutor).apply {
            setKeepAliveTime(3, TimeUnit.MINUTES)
            allowCoreThreadTimeOut(true)
        }
    }

    fun execute(runnable: Runnable) {
        executor.submit {
            try {
                runnable.run()
            } catch (t: Throwable) {
                val thread = Thread.currentThread()
                // submit keeps a thrown exception inside the returned Future, which nobody reads,
                // so it is handed to this thread's handler to be reported.
                thread.uncaughtExceptionHandler.uncaughtException(thread, t)
            }
        }
    }
}
