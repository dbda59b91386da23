/*
 * Serializes writes to a path with a ReentrantReadWriteLock kept per path, and counts in USERS how
 * many callers hold each lock so that the map entry can be dropped when it is no longer used.
 * writeStringToFile fetches and counts the lock, takes its write lock, creates missing directories
 * and the file, and copies the string through a buffer. In finally it closes the streams, unlocks,
 * and then decrements the count.
 */
package com.velreren.logger

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object SafeFileWriter {

    private val LOCKS = ConcurrentHashMap<String, ReentrantReadWriteLock>()

    /** Number of callers that have fetched each path's lock and not yet released it; guarded by LOCKS. */
    private val USERS = HashMap<String, Int>()

    private fun getLock(filePath: String): ReentrantReadWriteLock {
        synchronized(LOCKS) {
            // Every getLock must be matched by removeLockIfUnused. For example, two writers on one
            // path raise the count to 2, so when the first finishes the entry stays and the second
            // keeps sharing the same lock.
            USERS[filePath] = (USERS[filePath] ?: 0) + 1
            return if (LOCKS.containsKey(filePath)) {
                LOCKS[filePath]!!
            } else {
                if (!LOCKS.containsKey(filePath)) {
                    LOCKS[filePath] = ReentrantReadWriteLock()
                }
                LOCKS[filePath]!!
            }
        }
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private fun removeLockIfUnused(filePath: String) {
        synchronized(LOCKS) {
            // A path with no recorded count is treated as having one user, so the count drops to 0
            // and the path is cleaned up.
            val users = (USERS[filePath] ?: 1) - 1
            if (users > 0) {
                USERS[filePath] = users
                return
            }
            USERS.remove(filePath)
            if (LOCKS.containsKey(filePath)) {
                val lock = LOCKS[filePath]!!
                // The lock is removed only when no thread is queued for it and the current thread
                // holds neither its read lock nor its write lock.
                if (!lock.hasQueuedThreads() && lock.readHoldCount == 0 && lock.writeHoldCount == 0) {
                    LOCKS.remove(filePath)
                }
            }
        }
    }

    fun writeStringToFile(strValue: String?, filePath: String, append: Boolean): Boolean {
        // A null string returns false without touching the lock or the file.
        strValue ?: return false

        var result = false
        val lock = getLock(filePath)
        var stringReader: StringReader?
        var sReader: BufferedReader? = null
        var fw: FileWriter? = null
        var out: BufferedWriter? = null
        try {
            lock.writeLock().lock()
            val file = File(filePath)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            // With append true the text goes at the end; with false the file is truncated first.
            fw = FileWriter(File(filePath), append)
            stringReader = StringReader(strValue)
            sReader = BufferedReader(stringReader)

            out = BufferedWriter(fw)
            val cbuf = CharArray(4096)
            var len = sReader.read(cbuf)
            while (len != -1) {
                out.write(cbuf, 0, len)
                len = sReader.read(cbuf)
            }
            // result becomes true only once the flush succeeds; any earlier exception leaves it
            // false.
            out.flush()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(sReader)
            closeQuietly(out)
            closeQuietly(fw)
            // The lock is released before removeLockIfUnused runs, so its hold counts are already
            // zero when that check happens.
            lock.writeLock().unlock()
            removeLockIfUnused(filePath)
        }
        return result
    }
}
