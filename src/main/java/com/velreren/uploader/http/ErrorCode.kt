package com.velreren.uploader.http

/**
 * Store error codes after which a request is worth trying again; toString is the code the store
 * sends.
 */
enum class ErrorCode(private val code: String) {
    REQUEST_TIME_TOO_SKEWED("RequestTimeTooSkewed"),
    SLOW_DOWN("SlowDown"),
    THROTTLING("Throttling"),
    REQUEST_LIMIT_EXCEEDED("RequestLimitExceeded"),
    SERVICE_UNAVAILABLE("ServiceUnavailable");

    fun matches(errorCode: String?): Boolean = code == errorCode

    override fun toString(): String = code
}
