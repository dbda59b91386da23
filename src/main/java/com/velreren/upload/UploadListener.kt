package com.velreren.upload

import com.velreren.upload.data.model.PendingFeed

/**
 * What an upload tells its caller. Every method has an empty default, so a caller overrides only
 * what it needs.
 */
interface UploadListener {
    fun onProgress(uploadType: Int, progress: Float) {}

    /**
     * The upload has finished; the feed holds what the store and the backend gave back.
     */
    fun onSuccess(feed: PendingFeed) {}

    /**
     * One event of the upload (0 chunk, 1 chunk retry, 2 file retry or error, 3 file start or success).
     */
    fun onSuccess(
        feed: PendingFeed,
        event: Int,
        success: Boolean,
        filePath: String?,
        partNumber: Long,
        errorCode: Int,
        uploadConfig: String?,
        uploadId: String?,
    ) {}

    fun onError(errorCode: Int, message: String) {}

    fun onCancel(errorCode: Int, message: String) {}

    fun onSecurityVerificationRequired(fallback: String, token: String) {}
}
