/*
 * Runs tasks one at a time, in the order they are posted, on its own HandlerThread, which starts
 * when the executor is built.
 */
package com.velreren.qyui.thread.executor

import android.os.Handler
import android.os.HandlerThread
import com.velreren.qyui.thread.TaskExecutor

class HandlerThreadExecutor(
    name: String,
    callback: Handler.Callback? = null,
    priority: Int = 0
) : TaskExecutor {

    companion object
    private val thread = HandlerThread(name, priority)
    private val handler: Handler

    init {
        // The thread has to start first, because thread.looper returns null until it is running.
        thread.start()
        handler = Handler(thread.looper, callback)
    }

    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
