/*
 * Returns false for 2xx responses; any other status ends in a thrown OssServiceException and never
 * returns. The exception's message, error code and request id come from the error body when
 * MultipartResponseParser recognizes a failure, otherwise from the HTTP status message.
 */
package com.velreren.uploader.handler

import com.velreren.logger.MultipartResponseParser
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.sdk.core.ServiceError
import com.velreren.upload.error.OssServiceException as BceServiceException
import okhttp3.Response
import java.io.InputStream

/**
 * An RetryCondition implementation for handling and analyzing error response for
 * the http requests converts error response to different kinds of BceServiceException.
 * <h4>Effect</h4>
 * <ul>
 * <li>throw BceServiceException</li>
 * </ul>
 */
class ErrorResponseHandler : RetryCondition {

    override fun shouldRetry(httpResponse: Response, response: ResponseBase): Boolean {
        // Success
        if (httpResponse.code() / 100 == 2) {
            return false
        }
        var bceServiceException: BceServiceException? = null
        // Handle Error
        var `is`: InputStream? = null
        if (httpResponse.body() != null) {
            `is` = httpResponse.body()!!.byteStream()
        }
        if (`is` != null) {
            val parser = MultipartResponseParser
            val ossFailure = parser.parseOssFailure(`is`)
            // A body that does not parse as a failure still yields an exception, with no error
            // code and the request id taken from the header.
            if (ossFailure == null) {
                bceServiceException = BceServiceException(httpResponse.message())
                bceServiceException.errorCode = null
                bceServiceException.requestId = httpResponse.header("x-bce-request-id")
            } else {
                bceServiceException = BceServiceException(ossFailure.message)
                bceServiceException.errorCode = ossFailure.code
                bceServiceException.requestId = ossFailure.requestId
            }
            `is`.close()
        }
        // Without a body, the request id is read from metadata.contentType, which holds
        // x-bce-request-id once MetadataResponseHandler has run on this response.
        if (bceServiceException == null) {
            bceServiceException = BceServiceException(httpResponse.message())
            bceServiceException.requestId = response.metadata.contentType
        }
        bceServiceException!!.statusCode = httpResponse.code()
        // Statuses of 500 and above are marked as service errors, so 503 becomes Service and 404
        // becomes Client.
        if (bceServiceException.statusCode >= 500) {
            bceServiceException.errorType = ServiceError.ErrorSource.Service
        } else {
            bceServiceException.errorType = ServiceError.ErrorSource.Client
        }
        throw bceServiceException
    }

}
