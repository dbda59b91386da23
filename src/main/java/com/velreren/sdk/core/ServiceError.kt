/*
 * Describes an error by its HTTP status code and message2, with a nested enum that names Client,
 * Service or Unknown.
 */
package com.velreren.sdk.core

interface ServiceError {
    enum class ErrorSource {
        Client,
        Service,
        Unknown
    }
    val statusCode : Int
    val message2 : String
}
