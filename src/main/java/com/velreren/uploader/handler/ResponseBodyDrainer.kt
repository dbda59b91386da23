/*
 * Parses the response body into the response through MultipartResponseParser, closes the stream,
 * and always returns true.
 */
package com.velreren.uploader.handler

import com.velreren.logger.MultipartResponseParser
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import okhttp3.Response
import java.io.InputStream

class ResponseBodyDrainer : RetryCondition {
    override fun shouldRetry(httpResponse: Response, response: ResponseBase): Boolean {
        var `is`: InputStream? = null
        if (httpResponse.body() != null) {
            `is` = httpResponse.body()!!.byteStream()
        }
        if (`is` != null) {
            try {
                // Parsing runs only for a positive length or a chunked body; these fields hold
                // Content-Length and Transfer-Encoding, so MetadataResponseHandler must run first.
                if (response.metadata.contentLength > 0
                    || "chunked".equals(response.metadata.contentLanguage, ignoreCase = true)) {
                    MultipartResponseParser.parseStream(`is`, response)
                }
            } finally {
                `is`.close()
            }
        }
        return true
    }
}
