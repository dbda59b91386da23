/*
 * Turns a local throwable into an ApiResponse with code LOCAL-1, its message and no data. Two
 * errors are equal only when they hold the same throwable instance or both hold null.
 */
package com.velreren.qyuploader.net.param

class ResponseError<T>(private val throwable: Throwable?) : ApiResponse<T>("LOCAL-1", throwable?.message, null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseError<*>) return false

        if (throwable != other.throwable) return false

        return true
    }

    override fun hashCode(): Int {
        return throwable?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ResponseError(throwable=$throwable)"
    }
}
