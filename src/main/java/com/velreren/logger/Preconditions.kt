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
