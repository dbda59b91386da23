/*
 * Abstract unchecked exception base whose two constructors pass a message, and optionally a cause,
 * to RuntimeException.
 */
package com.velreren.sdk.core

abstract class ClientException : RuntimeException {

    companion object {}

    constructor(message : String) : super(message)
    constructor(message : String, cause: Throwable) : super(message, cause)
}
