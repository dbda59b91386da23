/*
 * Runs a Runnable; ResDownloadManager gets one of these through ExecutorRegistry.
 */
package com.velreren.qyui.thread

interface TaskExecutor {
    fun execute(runnable: Runnable)
}
