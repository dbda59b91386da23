/*
 * Wraps the upload SDK's UploadManager. The companion functions set process-wide state: the
 * environment with its test mode, and one module registration per app key. Each instance builds
 * its own manager in start from per-upload options and keeps it for stop, so stop does nothing
 * until a start has succeeded.
 */
package com.iqiyi.muses.uploader.hybrid

import android.content.Context
import com.velreren.upload.UploadManager
import com.velreren.upload.config.BifrostUrlConfig
import com.velreren.upload.data.model.EnvInfo
import com.velreren.upload.data.model.ModuleInfo
import com.velreren.upload.data.model.PendingFeed

class CloudUploader {
    companion object {
        /**
         * Applies to every later upload, not just one instance; a new call replaces the
         * environment and test mode.
         */
        fun initEnv(
            envInfo: EnvInfo,
            debug: Boolean,
        ) {
            UploadManager.setEnvironment(envInfo)
            BifrostUrlConfig.setTestMode(debug)
        }

        fun registerModule(
            appKey: String,
            moduleInfo: ModuleInfo,
        ) {
            UploadManager.initialize(appKey, moduleInfo)
        }
    }

    private var uploader: UploadManager? = null
    private var pause = false

    /**
     * Returns false when the builder yields no manager, and any earlier manager stays in place;
     * extraInfo is set only when non-empty.
     */
    fun start(
        context: Context,
        uploadAppKey: String,
        pendingUploadFeed: PendingFeed = PendingFeed(),
        pendingUploadVideoPath: String,
        extraInfo: String?,
        securityFallback: String?,
        securityToken: String?,
        callback: CloudUploadAdapter,
    ): Boolean {
        val builder =
            UploadManager.Builder(context).apply {
                setAppKey(uploadAppKey)
                setFeed(pendingUploadFeed)
                setVideoPath(pendingUploadVideoPath)
                setCallback(callback)
                if (!extraInfo.isNullOrEmpty()) {
                    setExtraInfo(extraInfo)
                }
                // Security verification needs both values; if either is null or blank, neither is
                // passed.
                if (!securityFallback.isNullOrBlank() && !securityToken.isNullOrBlank()) {
                    setSecurityVerification(
                        fallback = securityFallback,
                        token = securityToken,
                    )
                }
            }

        val manager = builder.build()
        if (manager != null) {
            uploader = manager
        }
        return manager != null
    }

    fun stop() {
        if (!pause) {
            uploader?.startUpload()
        } else {
            uploader?.abort()
        }
    }
}
