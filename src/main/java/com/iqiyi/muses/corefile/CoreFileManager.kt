/*
 * Holds the working resources for core-file handling under one CoreFileConfig. These are a
 * single-thread executor, a CoreFileBase cache, pending and uploaded file lists, a SyncLock, and
 * lazily created download resources.
 */
package com.iqiyi.muses.corefile

import app.device.NamedThreadFactory
import app.download.coroutine.CoroutineDownloader
import app.util.sync.SyncLock
import com.iqiyi.muses.corefile.support.CoreFileBase
import kotlinx.coroutines.newFixedThreadPoolContext
import java.io.File
import java.util.concurrent.Executors

internal class CoreFileManager(private val config: CoreFile.CoreFileConfig) {
    /**
     * One worker thread runs submitted tasks one at a time, in submission order.
     */
    private val executor = Executors.newSingleThreadExecutor(NamedThreadFactory("lfd"))
    private val cache = CoreFileBase()
    private val pendingFiles = ArrayList<File>()
    private val uploadedFiles = ArrayList<File>()
    private val lock = SyncLock()

    private val listeners = ArrayList<Any>()

    /**
     * Created on first access only, with one thread per available processor, named with "dl".
     */
    private val ioScope = lazy {
        newFixedThreadPoolContext(Runtime.getRuntime().availableProcessors(), "dl")
    }

    private val httpClient: Lazy<CoroutineDownloader> = lazy {
        CoroutineDownloader(
            CoroutineDownloader.TimeoutConfig(15_000L)
        )
    }
}
