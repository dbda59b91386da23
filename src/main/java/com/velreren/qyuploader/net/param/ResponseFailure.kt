/*
 * Carries a server failure code and message into ApiResponse with no data. equals and hashCode use
 * exactly these two fields, with the hash computed as 31 * code hash + message hash, so equal
 * failures hash alike.
 */
package com.velreren.qyuploader.net.param

class ResponseFailure<T>(val failureCode: String, val failureMessage: String) :
    ApiResponse<T>(failureCode, failureMessage, null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResponseFailure<*>) return false

        if (failureCode != other.failureCode) return false
        if (failureMessage != other.failureMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = failureCode.hashCode()
        result = 31 * result + failureMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "ResponseFailure(failureCode=$failureCode, failureMessage=$failureMessage)"
    }


}
