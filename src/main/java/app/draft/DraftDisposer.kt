package app.draft

import app.device.NamedThreadFactory
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/** Single-thread dispatcher on which draft disk work runs */
val disposerScope: ExecutorCoroutineDispatcher =
    Executors.newSingleThreadExecutor(NamedThreadFactory("draft-disposer")).asCoroutineDispatcher()
