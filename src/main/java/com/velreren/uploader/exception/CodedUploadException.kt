/*
 * Upload exception that also carries an integer code, kept private.
 */
package com.velreren.uploader.exception

open class CodedUploadException(message: String, private val code: Int) : UploadException(message)
