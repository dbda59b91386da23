/*
 * Copies the request-id, Date and ETag response headers into the response metadata and always
 * returns false.
 */
package com.velreren.upload.response

import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.logger.DateUtils
import com.velreren.logger.UrlBuilder
import okhttp3.Response

/**
 * response metadata
 *
 * 透传数据
 *   - ReqId: 请求id
 *   - Date : 响应日期
 *   - ETag : 文件唯一标识
 */
class MetadataHandler : RetryCondition {

    @Throws(Exception::class)
    override fun shouldRetry(httpResponse: Response, response: ResponseBase): Boolean {
        val metadata = response.metadata
        with(metadata) {
            // The request id is stored in contentType, and ResponseErrorHandler reads it back from
            // there as a fallback, so both must use the same field.
            contentType = httpResponse.header("x-oss-request-id")
            lastModified  = DateUtils.parseRfc1123(httpResponse.header("Date"))
            contentMd5 = UrlBuilder.trimQuotes(httpResponse.header("ETag"))
        }
        return false
    }
}
