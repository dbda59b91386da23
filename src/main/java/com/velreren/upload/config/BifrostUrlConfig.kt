package com.velreren.upload.config

/**
 * Where the uploader's backend lives: the upload-auth API, the own store's upload hosts, the log
 * and stat collectors. The system property "upload.base.url" (one setting for all of them) points
 * them at another host, e.g. a replacement on this machine.
 */
object BifrostUrlConfig {

    const val BASE_URL_PROPERTY = "upload.base.url"

    private var testMode = false

    fun setTestMode(test: Boolean) {
        testMode = test
    }

    private fun baseUrl(): String =
        System.getProperty(BASE_URL_PROPERTY) ?: if (testMode) "https://staging-api.example" else "https://api.example"

    fun getBifrostUrl(): String = baseUrl()

    val uploadUrl: String
        get() = baseUrl() + "/upload"

    val secUploadUrl: String
        get() = baseUrl() + "/upload"

    fun getUrl(): String = baseUrl() + "/v1/upload/log"

    fun getPizzaUrl(): String = baseUrl()

    fun defaultRegion(): String = "default"
}
