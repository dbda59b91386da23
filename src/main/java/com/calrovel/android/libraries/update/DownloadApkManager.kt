/*
 * Downloads an update APK through the system DownloadManager into the public Downloads folder,
 * reports progress and outcome to JavaScript as ReceiveUpgradeMessageEvent events, and hands the
 * finished file to ApkInstaller2. startDownload enqueues the request, registers a completion
 * receiver and can also add a content observer. checkStatus then looks up the stored downloadId,
 * drops both listeners and sends success or failure. These steps share downloadId, downloadPath
 * and downloaded, and job must be set by startDownload before any event is sent, because
 * coroutineContext reads it.
 */
package com.calrovel.android.libraries.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.calrovel.android.libraries.update.UpgradeModule.Companion.DOWNLOAD_FAIL
import com.calrovel.android.libraries.update.UpgradeModule.Companion.DOWNLOAD_PROGRESS
import com.calrovel.android.libraries.update.UpgradeModule.Companion.DOWNLOAD_SUCCESS
import com.calrovel.android.libraries.update.UpgradeModule.Companion.RECEIVE_UPGRADE_MESSAGE_EVENT
import com.calrovel.android.libraries.update.UpgradeModule.Companion.createMessage
import com.calrovel.android.libraries.update.install.ApkInstaller2
import com.calrovel.android.vrapp.logger.AppLogger
import com.calrovel.android.vrapp.util.ThrottleTimer
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class DownloadApkManager(private val reactContext: ReactContext) : CoroutineScope {
    /**
     * Both helpers are built on first use, so a manager that never downloads creates neither.
     */
    private val throttlerLazy = lazy { ThrottleTimer(200) }
    private val downloadManagerLazy = lazy {
        reactContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    private lateinit var job: Job
    /**
     * Id returned by enqueue, which checkStatus uses to pick this download out from all others.
     */
    private var downloadId = 0L
    private var fileName: String? = null
    private lateinit var downloadPath: String
    /**
     * True only after a success was reported. Together with an existing file, it lets
     * startDownload skip a new download.
     */
    private var downloaded = false
    private val downloadCompleteReceiver: DownloadCompleteReceiver = DownloadCompleteReceiver()
    private var receiverRegistered = false
    private var progressObserver: DownloadProgressObserver? = null
    /**
     * Main dispatcher plus the current job, so launched work starts on the main thread under the
     * job made in startDownload.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    fun startDownload(versionUrl: String, observe: Boolean) {
        // Returns without sending any event when the system download provider is disabled or its
        // state cannot be read.
        if (!isDownloadEnabled()) return
        val uri = Uri.parse(versionUrl)
        // The URL's last path segment names the local file, so a URL ending in /files/app.apk
        // saves to Downloads/app.apk.
        fileName = uri.lastPathSegment
        downloadPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + File.separator + fileName
        // Reports success and installs again only when this manager already saw a successful
        // download and the file still exists.
        if (File(downloadPath).exists() && downloaded) {
            onDownloadSuccess(reactContext)
            return
        }
        job = Job()
        // The MIME type is guessed from the URL's extension, and an unknown extension gives null.
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(versionUrl))
        val downloadUri: Uri = Uri.parse(versionUrl)
        val request = DownloadManager.Request(downloadUri)
            .setAllowedOverRoaming(true)
            .setMimeType(mimeType)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setVisibleInDownloadsUi(true)
            .setShowRunningNotification(true)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        // enqueue returns at once, and the transfer runs in the system service.
        downloadId = getDownloadManager().enqueue(request)
        if (observe) observeProgress(downloadId, reactContext)
        // Registered once per manager. releaseListeners clears the flag, so a later download
        // registers the receiver again.
        if (!receiverRegistered) {
            reactContext.registerReceiver(
                downloadCompleteReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
            receiverRegistered = true
        }
    }

    /**
     * The completion broadcast fires for any finished download, so the handler re-checks this one
     * by downloadId.
     */
    private inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkStatus()
        }
    }

    /**
     * Only the failed and successful states act. Any other state, or no matching row, leaves the
     * listeners in place and sends nothing.
     */
    private fun checkStatus() {
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = getDownloadManager().query(query)
        cursor.use {
            if (cursor.moveToFirst()) {
                when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    DownloadManager.STATUS_FAILED -> {
                        // Listeners are removed before the event, so no progress messages follow
                        // the final status.
                        releaseListeners()
                        setStatusAndSend(DOWNLOAD_FAIL)
                    }
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        releaseListeners()
                        onDownloadSuccess(reactContext)
                    }
                }
            }
        }
    }

    private fun releaseListeners() {
        progressObserver?.let { reactContext.contentResolver.unregisterContentObserver(it) }
        progressObserver = null
        if (receiverRegistered) {
            reactContext.unregisterReceiver(downloadCompleteReceiver)
            receiverRegistered = false
        }
    }


    /**
     * Any previous observer is removed first, so at most one stays registered. Changes under the
     * downloads URI, including child rows, reach DownloadProgressObserver on the main looper, and
     * its progress value is forwarded through the throttled path while its status argument is
     * ignored.
     */
    private fun observeProgress(id: Long, context: Context) {
        val contentResolver = context.contentResolver
        progressObserver?.let { contentResolver.unregisterContentObserver(it) }
        contentResolver.registerContentObserver(
            Uri.parse(DOWNLOADS_URI), true,
            DownloadProgressObserver(id, context, Handler(Looper.getMainLooper()),
                object : DownloadProgressObserver.ProgressListener {
                    override fun onProgress(progress: Double, status: Int) =
                        sendToJs(
                            DOWNLOAD_PROGRESS,
                            progress,
                            false
                        )
                }).also { progressObserver = it }
        )

    }

    private fun isDownloadEnabled(): Boolean {
        return try {
            // Any of the three disabled states blocks the download, while the enabled and default
            // states pass.
            val state = reactContext.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            !(state == COMPONENT_ENABLED_STATE_DISABLED || state == COMPONENT_ENABLED_STATE_DISABLED_USER || state == COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun onDownloadSuccess(context: Context) {
        // Set before the install, so a repeated startDownload with the file present skips
        // downloading.
        downloaded = true
        setStatusAndSend(DOWNLOAD_SUCCESS)
        ApkInstaller2.installApk(downloadPath, context)
    }

    private fun setStatusAndSend(status: String) {
        // Any status other than success clears the flag, so the next call after a failure
        // downloads again.
        downloaded = status == DOWNLOAD_SUCCESS
        sendToJs(status, null, true)
    }

    // When observe is false (progress updates) the message goes through the throttle.
    private fun <T> sendToJs(type: String, data: T, observe: Boolean) {
        // Built once and run either directly or through the throttler. Null data adds no data key
        // to the map.
        val message = Runnable {
            val map = createMessage(type, data)
            AppLogger.log("++++upgrade" + map.toString() + "___" + observe + "__data:  " + type + "__" + data)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(RECEIVE_UPGRADE_MESSAGE_EVENT, map)
        }

        launch {
            // flowOn moves the flow body to Dispatchers.IO, while collect in the main scope only
            // triggers it and discards the emitted type.
            flow {
                if (observe) {
                    message.run()
                } else {
                    getThrottler().post(message)
                }
                emit(type)
            }.flowOn(Dispatchers.IO).collect { }
        }
    }

    private fun getDownloadManager() = downloadManagerLazy.value

    private fun getThrottler() = throttlerLazy.value

    companion object {
        private const val DOWNLOADS_URI = "content://downloads/all_downloads"
    }
}
