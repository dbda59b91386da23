/*
 * Returns false for 2xx responses and throws an OssServiceException for any other status. If a
 * body exists it is read fully. An empty body yields the HTTP reason phrase plus the request-id
 * header, and a non-empty one is parsed as XML for message, code and request id. Status and error
 * source are set before throwing.
 */
package com.velreren.upload.response

import com.velreren.upload.error.OssServiceException
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.sdk.core.ServiceError.ErrorSource
import com.velreren.upload.sdk.xml.MultipartXmlCodec
import com.velreren.logger.HttpUrls
import okhttp3.Response

/**
 * Exception
 *
 */
class ResponseErrorHandler : RetryCondition {

    @Throws(Exception::class)
    override fun shouldRetry(httpResponse: Response, response: ResponseBase): Boolean {
        val statusCode = httpResponse.code()
        // Integer division keeps only the status class: 204/100 is 2 and passes, while 404/100 is
        // 4 and is treated as an error.
        if (statusCode / 100 != 2) { // error
            var serviceException: OssServiceException? = null
            httpResponse.body()?.byteStream()?.let { inputStream ->
                val respString: String = HttpUrls.readStream(inputStream)

                // parse service exception error
                if (respString.isEmpty()) {
                    // means has error occurred but not from server
                    // possible error such as 403 Forbidden
                    serviceException = OssServiceException(httpResponse.message()).apply {
                        errorCode = null
                        requestId = httpResponse.header("x-oss-request-id")
                    }
                } else {
                    // if has response body is xml

                    val failure = MultipartXmlCodec.parseError(respString)
                    serviceException = OssServiceException(failure.message).apply {
                        errorCode = failure.code
                        requestId = failure.requestId
                    }
                }

                inputStream.close()
            }
            (serviceException ?: OssServiceException(httpResponse.message()).apply {
                requestId = response.metadata.contentType
            }).apply {
                this.statusCode = httpResponse.code()
                // Codes 500 and above count as service errors; anything else reaching here, such
                // as 404, counts as a client error.
                if (this.statusCode >= 500) {
                    errorType = ErrorSource.Service
                } else {
                    errorType = ErrorSource.Client
                }
                throw this
            }

        }
        return false
    }
}
