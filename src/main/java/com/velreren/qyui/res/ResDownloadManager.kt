package com.velreren.qyui.res

import android.os.Handler
import android.os.Looper
import com.velreren.qyui.thread.TaskExecutor
import com.velreren.qyui.thread.executor.ExecutorRegistry
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 负责资源的管理
 */
class ResDownloadManager<V> {
    private val callbacks: Map<String, Any> = ConcurrentHashMap()
    private val waiters: Map<String, CopyOnWriteArrayList<Any>> = ConcurrentHashMap()
    private val resources = ConcurrentHashMap<String, Res<V>?>()

    fun getResource(id: String): Res<V>? {
        return resources[id]
    }

    /**
     * Stores the result on [res] and keeps [res] only when no resource with the same id
     * and an equal or newer version is already present.
     */
    @Synchronized
    fun putResource(res: Res<V>, obj: V?): V? {
        // A null result leaves both res and the map untouched.
        if (obj == null) {
            return null
        }
        res.result = obj
        val exist = resources[res.id]
        // Only a strictly newer version replaces the entry; returns obj only when res was stored,
        // otherwise null.
        return if (exist == null || exist.version.compareTo(res.version) < 0) {
            resources[res.id] = res
            obj
        } else {
            null
        }
    }

    companion object {
        private var executor: TaskExecutor = ExecutorRegistry.create("ResDownloaderManager")
        private var mainHandler: Handler = Handler(Looper.getMainLooper())

    }
}
