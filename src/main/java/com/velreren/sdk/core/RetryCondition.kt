/*
 * Decides, from the raw OkHttp Response and the parsed ResponseBase, whether to retry a request;
 * implementations may throw.
 */
package com.velreren.sdk.core

import okhttp3.Response

interface RetryCondition {
    @Throws(Exception::class)
    fun shouldRetry(httpResponse : Response, responseBase : ResponseBase) : Boolean
}
