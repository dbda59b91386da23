/*
 * Hands out named executors through a private factory that keeps ExecutorFactory's HandlerThread
 * default.
 */
package com.velreren.qyui.thread.executor

import com.velreren.qyui.thread.TaskExecutor

object ExecutorRegistry {

    private var factory: ExecutorFactory = object : ExecutorFactory {}

    fun create(name: String): TaskExecutor {
        return factory.create(name)
    }
}
