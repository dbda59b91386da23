/*
 * Upload error that also stores an integer code privately.
 */
package com.velreren.upload.error

open class UploadCodeException(message: String, private val code: Int) : UploadException(message)
