/*
 * Downloads an update APK through the system DownloadManager, reports progress and outcome to
 * JavaScript as "ReceiveUpgradeMessageEvent" events, and starts installation once the file
 * completes. startDownload enqueues the request, optionally registers a content observer for
 * progress, and registers a broadcast receiver that checks the stored downloadId and either
 * installs or reports failure. Every event passes through sendToRn, which runs in viewModelScope
 * so cancel can drop events not yet delivered. The downloadId, observer, receiverRegistered and
 * downloaded fields are shared state that startDownload sets and finishWithStatus or cancel clear.
 */
package com.calrovel.android.vrapp.native_module.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.calrovel.android.vrapp.native_module.update.UpgradeModule.Companion.DOWNLOAD_FAIL
import com.calrovel.android.vrapp.native_module.update.UpgradeModule.Companion.DOWNLOAD_PROGRESS
import com.calrovel.android.vrapp.native_module.update.UpgradeModule.Companion.DOWNLOAD_SUCCESS
import com.calrovel.android.vrapp.native_module.update.UpgradeModule.Companion.createEventMap
import com.calrovel.android.vrapp.util.ApkInstallHelper
import com.calrovel.android.vrapp.util.DownloadClient
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * 升级下载
 * @param reactContext [ReactContext]
 */
class DownloadApkManager(private val reactContext: ReactContext) : ViewModel() {

    // 下载任务id
    private var downloadId: Long = 0

    private var fileName: String? = null
    private lateinit var downloadPath: String
    /**
     * True only after a success in this instance; while the file still exists, a later
     * startDownload skips the network and installs again.
     */
    private var downloaded = false
    private var progressObserver: ContentObserver? = null
    /**
     * Guards unregisterReceiver, which throws for an unregistered receiver, and tells cancel
     * whether a download is still in flight.
     */
    private var receiverRegistered = false

    private val downloadManager: DownloadManager by lazy {
        reactContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }
    private val client: DownloadClient by lazy(ClientFactory)

    /**
     * The broadcast's own download id is not read; checkDownloadStatus queries the stored
     * downloadId instead.
     */
    private val downloadReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
                checkDownloadStatus()
            }
        }

    /**检查下载状态*/
    private fun checkDownloadStatus() {
        val query: DownloadManager.Query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val c: Cursor = downloadManager.query(query)
        if (c.moveToFirst()) {
            // Pending, running and paused statuses fall through, so the listeners stay registered
            // until a final status arrives.
            when (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    //下载完成安装APK
                    onDownloadSuccess()
                }
                DownloadManager.STATUS_FAILED -> {
                    finishWithStatus(DOWNLOAD_FAIL)
                }
            }
        }
        c.close()
    }

    private fun finishWithStatus(type: String) {
        // Recomputed from the type, so a failure clears the flag and the next startDownload
        // enqueues a fresh download.
        downloaded = type == DOWNLOAD_SUCCESS
        releaseListeners()
        sendToRn(type, null, true)
    }

    private fun releaseListeners() {
        progressObserver?.let { reactContext.contentResolver.unregisterContentObserver(it) }
        progressObserver = null
        if (receiverRegistered) {
            reactContext.unregisterReceiver(downloadReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Returns false when the download provider is disabled in any of the three ways or the lookup
     * throws; startDownload then returns without sending any event.
     */
    private fun isDownloadProviderEnabled(): Boolean {
        return try {
            val status = reactContext.packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads")
            status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun onDownloadSuccess() {
        downloaded = true
        finishWithStatus(DOWNLOAD_SUCCESS)
        ApkInstallHelper.install(File(downloadPath), reactContext)
    }

    private fun registerProgressObserver(downloadId: Long, context: Context) {
        // Progress is sent with now false, so it goes through client.onComplete rather than
        // straight to JS; the second callback argument is ignored.
        val observer = ProgressObserver(
            downloadId,
            context,
            Handler(Looper.getMainLooper())
        ) { progress, _ -> sendToRn(DOWNLOAD_PROGRESS, progress, false) }
        progressObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        progressObserver = observer
        // notifyForDescendants is true so changes to any row under the observed URI reach the
        // observer, and the main-looper Handler delivers them on the main thread.
        context.contentResolver.registerContentObserver(
            Uri.parse(DOWNLOADS_URI), true,
            observer
        )
    }

    /**向rn发送进度信息或下载成功、下载失败*/
    private fun <T> sendToRn(type: String, data: T, now: Boolean) {
        val showMessage = Runnable { emitToJs(type, data, this) }
        viewModelScope.launch {
            flow {
                // flowOn(Dispatchers.Main) runs this block, and so the emit, on the main thread;
                // the empty collect only starts the flow.
                if (now) showMessage.run() else client.onComplete(showMessage)
                emit(type)
            }.flowOn(Dispatchers.Main)
                .collect {}
        }
    }

    private fun emitToJs(type: String, data: Any?, manager: DownloadApkManager) {
        val params = createEventMap(type, data)
        manager.reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("ReceiveUpgradeMessageEvent", params)
    }

    fun cancel() {
        // receiverRegistered is true only between startDownload and a final status, so remove
        // targets only an unfinished download.
        if (receiverRegistered) downloadManager.remove(downloadId)
        releaseListeners()
        // Cancels only children, leaving the scope usable for a later startDownload.
        viewModelScope.coroutineContext.cancelChildren()
    }


    companion object {
        private const val DOWNLOADS_URI = "content://downloads/all_downloads"
    }

    fun startDownload(versionUrl: String, showNotification: Boolean) {
        if (!isDownloadProviderEnabled()) return
        // 先下载文件
        fileName = Uri.parse(versionUrl).lastPathSegment
        downloadPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
                    File.separator + fileName
        val file = File(downloadPath)
        // An existing file counts only if this instance has recorded a success; otherwise the
        // download is enqueued again.
        if (file.exists() && downloaded) {
            onDownloadSuccess()
            return
        }

        //根据url进行请求
        val mMimeType: String? = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(versionUrl))
        // The new id replaces any previous one, so status checks and cancel follow only the latest
        // download.
        downloadId =
            downloadManager.enqueue(
                DownloadManager.Request(Uri.parse(versionUrl))
                    .setAllowedOverRoaming(true)//漫游网络是否可以下载
                    .setMimeType(mMimeType)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    .setVisibleInDownloadsUi(true)
                    .setShowRunningNotification(true)
                    .setDestinationInExternalPublicDir("/download/", fileName)
            )
        // Without showNotification no progress events are sent, but completion is still reported
        // through the receiver.
        if (showNotification) {
            registerProgressObserver(downloadId, reactContext)
        }
        reactContext.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        receiverRegistered = true
    }

    /**
     * Written as a function object so it can be passed directly as the lazy initializer for
     * client.
     */
    private object ClientFactory : () -> DownloadClient {
        override fun invoke(): DownloadClient {
            return DownloadClient(200)
        }
    }
}
