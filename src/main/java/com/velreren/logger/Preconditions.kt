package com.velreren.logger

import android.os.SystemClock
import java.util.Objects

/**
 * Throws IllegalArgumentException with errorMessage.toString() when b is false.
 */
fun checkArgument(b: Boolean, errorMessage: Any) {
    if (!b) {
        throw IllegalArgumentException(errorMessage.toString())
    }
}

/**
 * Returns t as non-null. A null t throws NullPointerException with errorMessage's text.
 */
fun <T : Any> checkNotNull(t: T?, errorMessage: Any?): T {
    if (t == null) {
        throw NullPointerException(errorMessage.toString())
    }
    return t
}

fun elapsedRealtime(): Long {
    return SystemClock.elapsedRealtime()
}

fun currentTimeMillis(): Long {
    return System.currentTimeMillis()
}

fun <T> requireNonNull(t: T, errorMsg: String) {
    Objects.requireNonNull(t, errorMsg)
}

/**
 * For example, 2 gives 2097152. The product stays an Int, so inputs above 2047 wrap around.
 */
fun megabytesToBytes(megabytes: Int): Int {
    return 1024 * 1024 * megabytes
}

/**
 * The functions above under the names the uploaders call them by. now and elapsedMillis are the
 * monotonic clock for durations; the others are wall-clock time.
 */
object Preconditions {
    fun now(): Long = elapsedRealtime()

    fun elapsedMillis(): Long = elapsedRealtime()

    fun currentMillis(): Long = currentTimeMillis()

    fun nowMillis(): Long = currentTimeMillis()

    fun timestamp(): Long = currentTimeMillis()

    fun systemTime(): Long = currentTimeMillis()

    /**
     * The local clock, which a server time minus this gives the server's offset from.
     */
    fun serverTimeOffset(): Long = currentTimeMillis()

    fun toBytes(megabytes: Int): Int = megabytesToBytes(megabytes)

    fun checkArgument(b: Boolean, errorMessage: Any) = com.velreren.logger.checkArgument(b, errorMessage)

    fun <T : Any> checkNotNull(t: T?, errorMessage: Any?): T = com.velreren.logger.checkNotNull(t, errorMessage)
}
