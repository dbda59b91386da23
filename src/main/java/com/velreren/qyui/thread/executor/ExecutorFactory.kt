/*
 * Creates named executors; by default each one runs on its own new HandlerThread.
 */
package com.velreren.qyui.thread.executor

import com.velreren.qyui.thread.TaskExecutor

interface ExecutorFactory {

    fun create(name: String): TaskExecutor {
        return HandlerThreadExecutor(name)
    }
}
