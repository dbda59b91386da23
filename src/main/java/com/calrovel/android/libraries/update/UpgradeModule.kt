/*
 * Exposes the update download to React Native JavaScript under the module name UpgradeModule. It
 * also holds the event name and status strings that DownloadApkManager sends back.
 */
package com.calrovel.android.libraries.update

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "UpgradeModule")
class UpgradeModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "UpgradeModule"
    }

    @ReactMethod
    fun downloadUpdateFile(url: String, observeProgress: Boolean) {
        // Each call creates a new manager, so the downloaded flag and receiver of an earlier call
        // are not shared with it.
        DownloadApkManager(reactContext).startDownload(url, observeProgress)
    }


    companion object {
        const val RECEIVE_UPGRADE_MESSAGE_EVENT = "ReceiveUpgradeMessageEvent"
        const val DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS" //下载成功
        const val DOWNLOAD_FAIL = "DOWNLOAD_FAIL" //下载失败
        const val DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS" //下载进度

        /**
         * Always puts type, but puts data only for a Boolean or a Double. For example,
         * (DOWNLOAD_PROGRESS, 0.5) gives {type: DOWNLOAD_PROGRESS, data: 0.5}, while null or any
         * other value leaves type alone.
         */
        fun <T> createMessage(type: String, status: T): WritableMap {
            val params = Arguments.createMap()
            params.putString("type", type)
            when (status) {
                is Boolean -> params.putBoolean("data", status)
                is Double -> params.putDouble("data", status)
            }
            return params
        }
    }
}
