/*
 * Base upload error over ClientException, with message-only and message-plus-cause constructors.
 */
package com.velreren.upload.error

import com.velreren.sdk.core.ClientException

/* 异常处理 */
open class UploadException : ClientException {

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
