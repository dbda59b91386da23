/*
 * Builds one user-agent string per class load from the SDK name, version and JVM system
 * properties, and sets it as the prefix of every config instance.
 */
package com.velreren.uploader.client

import com.velreren.logger.JoinHelper
import com.velreren.sdk.core.RequestConfig

class BceClientConfig : RequestConfig() {
    companion object {
        private val USER_AGENT: String

        init {
            val userLanguage = System.getProperty("user.language") ?: ""
            val userRegion = System.getProperty("user.region") ?: ""
            // Missing properties become empty strings, and after joining every space turns into an
            // underscore, so an os.name of "Mac OS X" appears as "Mac_OS_X".
            USER_AGENT = JoinHelper.joinArgs(
                "/", "bce-sdk-android", "1.0.7", System.getProperty("os.name") ?: "", System.getProperty("os.version")
                    ?: "", System.getProperty("java.vm.name") ?: "", System.getProperty("java.vm.version")
                    ?: "", System.getProperty("java.version") ?: "", userLanguage, userRegion
            )
                // replace spaces with underline
                .replace(' ', '_')
        }
    }

    init {
        prefix = USER_AGENT
    }
}
