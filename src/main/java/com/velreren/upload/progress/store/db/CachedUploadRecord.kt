package com.velreren.upload.progress.store.db

/**
 * One row of the publish_progress table: what is known of an unfinished upload, so that a later
 * upload of the same file can resume it.
 */
data class CachedUploadRecord(
    val fileKey: String,
    val uploadType: String?,
    val uploadId: String?,
    val md5: String?,
    var progressIndex: Int,
    val progress: String?,
    val keyCreateTime: Long,
    val endpoint: String? = null
)
