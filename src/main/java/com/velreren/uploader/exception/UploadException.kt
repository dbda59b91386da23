/*
 * Base upload exception over ClientException, built from a message with an optional cause.
 */
package com.velreren.uploader.exception

import com.velreren.sdk.core.ClientException

open class UploadException : ClientException {
    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(message: String) : super(message)
}
