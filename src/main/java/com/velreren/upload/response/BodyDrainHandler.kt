/*
 * RetryCondition that parses a present response body into the given ResponseBase through
 * MultipartXmlCodec. It closes the stream even when parsing throws, and returns true whether or
 * not a body exists.
 */
package com.velreren.upload.response

import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.upload.sdk.xml.MultipartXmlCodec
import okhttp3.Response

/* 解析响应体并关闭流 */
class BodyDrainHandler: RetryCondition {

    @Throws(Exception::class)
    override fun shouldRetry(httpResponse: Response, response: ResponseBase): Boolean {
        httpResponse.body()?.byteStream()?.let { inputStream ->
            try {
                MultipartXmlCodec.parseResponse(inputStream, response)
            } finally {
                inputStream.close()
            }
            return true
        }
        return true
    }
}
