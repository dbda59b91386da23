package com.velreren.upload.data.model

import android.content.Context

/**
 * The app and device the uploader runs for, handed to UploadManager.setEnvironment once.
 */
class EnvInfo(
    val context: Context,
    val channel: String,
    val version: String,
    val deviceId: String,
    val qyId: String,
    val dfp: String,
    val serialNumber: String,
    val userId: String,
    val cacheDir: String,
    val deviceModel: String,
)
