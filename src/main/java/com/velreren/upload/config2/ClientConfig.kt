/*
 * Extends RequestConfig so each instance starts with a fixed prefix, built once in the companion
 * by joining OS name, Android release and hashed device model and build id with slashes.
 */
package com.velreren.upload.config2

import android.os.Build
import com.velreren.sdk.core.RequestConfig
import com.velreren.logger.JoinHelper
import com.velreren.logger.HashUtils

class ClientConfig: RequestConfig() {

    var lastModified = 0L

    init {
        prefix = USER_AGENT
    }

    companion object {
        private val USER_AGENT = JoinHelper.joinArgs("/", *arrayOf(
                "aliyun-sdk-android",
                "2.9.2(${System.getProperty("os.name") ?: ""}",
                "Android ${Build.VERSION.RELEASE}",
                "${HashUtils.hash(Build.MODEL)};${HashUtils.hash(Build.ID)})"
        ))
    }
}
