/*
 * Builds a user-agent string once per class load from JVM system properties and sets it as the
 * prefix of each new UserAgent.
 */
package com.velreren.sdk.useragent

import com.velreren.sdk.core.RequestConfig
import com.velreren.logger.JoinHelper

class UserAgent : RequestConfig() {

    init {
        prefix = userAgent
    }

    companion object {

        private val userAgent = run {
            // As named, region reads user.language and javaLang reads user.region.
            val region = System.getProperty("user.language")
            val javaLang = System.getProperty("user.region")
            // The locale suffix is added only when both properties exist. Example: "en" and "US"
            // give " en_US", and "" if either is missing.
            val locale = when {
                region != null && javaLang != null -> {
                    val region_ = region.replace(' ', '_')
                    val javaLang_ = javaLang.replace(' ', '_')
                    " ${region_}_$javaLang_"
                }
                else -> ""
            }
            // Each piece has its spaces replaced by underscores, and a missing os.name,
            // java.vm.version or java.version becomes an empty string.
            JoinHelper.joinArgs("/",
                    "aws-sdk-android",
                    "2.16.1".plus(" ").plus(System.getProperty("os.name")?.replace(' ', '_') ?: ""),
                    System.getProperty("os.version")?.replace(' ', '_').plus(" ").plus(System.getProperty("java.vm.name")?.replace(' ', '_')),
                    System.getProperty("java.vm.version")?.replace(' ', '_') ?: "",
                    (System.getProperty("java.version")?.replace(' ', '_') ?: "").plus(locale))
        }
    }
}
