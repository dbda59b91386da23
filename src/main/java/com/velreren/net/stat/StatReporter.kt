/*
 * Sends stat parameters as a POST to the /stat path of the configured base URL, blocking the
 * calling thread on one lazily built client, and hands back the raw Response.
 */
package com.velreren.net.stat

import com.velreren.logger.HttpUrls
import com.velreren.logger.UrlBuilder
import com.velreren.upload.config.BifrostUrlConfig
import okhttp3.OkHttpClient
import okhttp3.Response

object StatReporter {

    private val okHttpClient by lazy {
        OkHttpClient.Builder().build()
    }

    fun sendStat(params: Map<String, String?>): Response {
        return okHttpClient.newCall(
            HttpUrls.buildPostRequest(
                UrlBuilder.buildUrlWithMap("${BifrostUrlConfig.getPizzaUrl()}/stat", params), null, null
            )
        ).execute()
    }

}
