package com.velreren.upload.data.model

/**
 * What a business line (app key) registers: the secret its requests are signed with, the device's
 * oaid and the app id.
 */
class ModuleInfo(
    val secret: String,
    val oaid: String,
    val appId: String,
)
