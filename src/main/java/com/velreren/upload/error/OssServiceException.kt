/*
 * Upload error raised for failed HTTP responses. ResponseErrorHandler fills status, error code,
 * request id and source after construction, and message appends status, code and request id to the
 * base text.
 */
package com.velreren.upload.error

import com.velreren.sdk.core.ServiceError
import com.velreren.sdk.core.ServiceError.ErrorSource

/**
 * OSS报错
 *
 * @param message error message
 */
class OssServiceException internal constructor(message: String) : UploadException(message), ServiceError {

    /* HTTP报错code */
    override var statusCode = 0
    /* 请求id */
    var requestId: String? = null
    /* 报错code */
    var errorCode: String? = null
    /* 异常来源：客户端异常|服务端异常 */
    var errorType = ErrorSource.Unknown

    override val message: String?
        get() = "${super.message} (Status Code: $statusCode; Error Code: $errorCode; Request ID: $requestId)"

    override val message2: String
        get() = message ?: ""

    companion object
}
