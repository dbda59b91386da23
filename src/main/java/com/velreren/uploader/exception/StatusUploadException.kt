/*
 * Coded upload exception variant that passes its message and code upward.
 */
package com.velreren.uploader.exception

class StatusUploadException(message: String, code: Int) : CodedUploadException(message, code)
