/*
 * Base client error for repository calls, built from a message and optionally a cause.
 */
package com.velreren.upload.sdk.model.exception

import com.velreren.sdk.core.ClientException

open class RepoException : ClientException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}
