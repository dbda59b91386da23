/*
 * Creates non-daemon, normal-priority threads whose names carry a factory name, a per-factory pool
 * number and a per-thread counter.
 */
package app.device

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(name: String) : ThreadFactory {
    companion object {
        /**
         * Shared by all instances, so each factory gets a distinct pool number.
         */
        private val poolNumber = AtomicInteger(1)
    }

    private val group: ThreadGroup
    private val threadNumber = AtomicInteger(1)
    private val namePrefix: String

    init {
        val s = System.getSecurityManager()
        group = s?.threadGroup ?: Thread.currentThread().threadGroup
        // For name "io" in the first factory, the prefix is "muses-io-1-" and threads become
        // "muses-io-1-1", "muses-io-1-2".
        namePrefix = "muses-$name-${poolNumber.getAndIncrement()}-"
    }

    override fun newThread(r: Runnable): Thread {
        val t = Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0)
        // A new thread inherits daemon status and priority from its creator, so both are reset
        // here.
        if (t.isDaemon) t.isDaemon = false
        if (t.priority != Thread.NORM_PRIORITY) t.priority = Thread.NORM_PRIORITY
        return t
    }
}
