/*
 * Exposes the APK upgrade download to JavaScript and defines the event names and payload builder
 * that DownloadApkManager uses for its events.
 */
package com.calrovel.android.vrapp.native_module.update

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "UpgradeModule")
class UpgradeModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * One lazily created manager per module, so downloadId and its flags carry over between
     * downloadUpdateFile and cancel calls.
     */
    private val downloadManager: DownloadApkManager by lazy {
        DownloadApkManager(reactContext)
    }

    override fun getName() = "UpgradeModule"

    companion object {
        const val RECEIVE_UPGRADE_MESSAGE_EVENT = "ReceiveUpgradeMessageEvent"
        const val DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS"
        const val DOWNLOAD_FAIL = "DOWNLOAD_FAIL"
        const val DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS"

        /**
         * Data is stored only for Boolean or Double; any other value, including null, yields a map
         * with just "type", as createEventMap("DOWNLOAD_FAIL", null) does.
         */
        fun <T> createEventMap(type: String, data: T): WritableMap {
            val event = Arguments.createMap()
            event.putString("type", type)
            when (data) {
                is Boolean -> event.putBoolean("data", data)
                is Double -> event.putDouble("data", data)
            }
            return event
        }
    }

    @ReactMethod
    fun cancel() {
        downloadManager.cancel()
    }

    @ReactMethod
    fun downloadUpdateFile(url: String, showNotification: Boolean) {
        downloadManager.startDownload(url, showNotification)
    }
}
