/*
 * Builds a successful ApiResponse with the fixed code A00000, the message, and the data's
 * toString() text, or null when there is no data. Equality uses the message and the data's own
 * equals, and null data hashes as 0.
 */
package com.velreren.qyuploader.net.param

class ResponseSuccess<T>(private val successMsg: String, val successData: T?) :
    ApiResponse<T>("A00000", successMsg, successData?.run { toString() }) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseSuccess<*>) return false

        if (successMsg != other.successMsg) return false
        if (successData != other.successData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = successMsg.hashCode()
        result = 31 * result + (successData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ResponseSuccess(successMsg=$successMsg, successData=$successData)"
    }

}
