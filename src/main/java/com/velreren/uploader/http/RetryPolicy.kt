package com.velreren.uploader.http

/**
 * How often and how long a failed request is retried: up to maxRetries times, waiting
 * baseDelay doubled per retry (0, 1, 2…), never longer than maxDelay milliseconds.
 */
class RetryPolicy(
    val maxRetries: Int = 3,
    val maxDelay: Long = 20_000L,
    private val baseDelay: Long = 300L
) {
    fun delay(e: Exception?, retryIndex: Int): Long =
        if (retryIndex < 0) 0L else (baseDelay shl retryIndex.coerceAtMost(16)).coerceAtMost(maxDelay)
}
