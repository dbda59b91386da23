/*
 * Pairs a six-thread pool that runs submitted tasks with a semaphore that callers acquire and
 * release themselves; setPermits must run first, since acquire and release dereference the
 * semaphore with !!.
 */
package com.velreren.uploader.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore

/**
 * 并发限流器
 */
class ConcurrencyLimiter {

    private val executor: ExecutorService = Executors.newFixedThreadPool(6)

    private var semaphore: Semaphore? = null
    private var maxPermits = 1

    fun setPermits(permits: Int) {
        maxPermits = permits
        semaphore = Semaphore(permits)
    }

    fun acquire() {
        semaphore!!.acquireUninterruptibly()
    }

    fun release() {
        semaphore!!.release()
    }

    fun execute(task: Runnable) {
        executor.submit(task)
    }
}
