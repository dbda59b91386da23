/*
 * Bridges JavaScript calls under the name QYSocket to socket clients that download files from a
 * server, with one client per server address. connect creates and registers a client. Every later
 * call (thumbnail, status, download, cancel, disconnect) finds that client in socketMap by the
 * same address string and does nothing, or rejects, when none is stored. connect asks
 * ActivityWindowController to keep the screen on and destroy releases it, while disconnect only
 * drops the client. downloadFile checks the storage permission and the local target file before
 * handing the transfer to the client.
 */
package com.calrovel.android.vrapp.native_module.pushFileFromMachine

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.calrovel.android.vrapp.native_module.pushFileFromMachine.socket.SocketClient
import com.calrovel.android.vrapp.native_module.pushFileFromMachine.socket.SocketConnection
import com.calrovel.android.vrapp.native_module.pushFileFromMachine.utils.FileTransferUtils
import com.calrovel.android.vrapp.util.ActivityWindowController
import com.calrovel.android.vrapp.util.FileChecker
import com.calrovel.android.vrapp.util.Logger
import java.util.concurrent.ConcurrentHashMap

@ReactModule(name = QYSyncFileModule.QYSYNCFILEMODULE_NAME)
open class QYSyncFileModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return QYSYNCFILEMODULE_NAME
  }

  /**
   * Entries are keyed by the exact address string passed to connect, so a different spelling of
   * the same host gets its own entry.
   */
  private val socketMap: ConcurrentHashMap<String, SocketClient> by lazy { ConcurrentHashMap<String, SocketClient>() }

  @ReactMethod
  open fun connect(serverAddress: String, port: Int) {
    @Suppress("DEPRECATION")
    ActivityWindowController.setKeepScreenOn(true, this.currentActivity!!)

    val client = SocketConnection(port, serverAddress, reactContext)
    // putIfAbsent keeps an earlier client for this address; this new one is then not started,
    // and later calls reach the stored one.
    if (socketMap.putIfAbsent(serverAddress, client) != null) return
    client.start()
    client.connect()
  }

  @ReactMethod
  open fun disconnect(serverAddress: String) {
    socketMap[serverAddress]?.disconnect()
    // Because the entry is removed after disconnect, an unknown address is a no-op and the next
    // connect for that address builds a new client.
    socketMap.remove(serverAddress)
  }

  @ReactMethod
  open fun destroy() {
    @Suppress("DEPRECATION")
    ActivityWindowController.setKeepScreenOn(false, this.currentActivity!!)
  }

  @ReactMethod
  fun getThumbnail(width: Int, height: Int, timePosition: Int, serverAddress: String) {
    socketMap[serverAddress]?.getThumbnail(width, height, timePosition)
  }

  @ReactMethod
  fun downloadFile(item: ReadableMap, serverAddress: String, promise: Promise) {

    // A null currentActivity throws here instead of rejecting the promise.
    if (
      ContextCompat.checkSelfPermission(this.currentActivity?.baseContext!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      == PackageManager.PERMISSION_GRANTED
    ) {
      // With no URL, or an invalid local file below, the promise is rejected.
      val fileUrl = FileTransferUtils.getFileUrl(item) ?: run {
        promise.reject("-1", "no file url")
        return
      }

      val fileSize = item.getInt("size")
      val fileType = item.getString("fileType")
      val downloadFile = FileTransferUtils.getLocalFile(Uri.parse(fileUrl).lastPathSegment)

      if (!FileChecker.isValid(downloadFile)) {
        promise.reject("-1", "invalid local file")
        return
      }

      val client = socketMap[serverAddress] ?: run {
        promise.reject("-1", "not connected")
        return
      }
      client.downloadFile(fileUrl, downloadFile.absolutePath, fileSize)
      // Resolves the string "true" once the download is handed off; with no client for the
      // address the promise is rejected.
      promise.resolve("true")
    } else {
      Logger.log(TAG, "no permission")
      promise.reject("-1", "no permission")
    }


  }

  @ReactMethod
  fun checkConnectStatus(serverAddress: String) {
    socketMap[serverAddress]?.checkStatus()
  }

  @ReactMethod
  fun cancelDownloadFile(item: ReadableMap, serverAddress: String) {
    val fileUrl = FileTransferUtils.getFileUrl(item) ?: return
    val fileSize = item.getInt("size")
    val fileType = item.getString("fileType")
    // A missing URL returns without doing anything, and a null fileType throws here.
    socketMap[serverAddress]?.cancelDownload(fileUrl, fileSize, fileType!!)
  }

  companion object {
    const val TAG = "ALLINONE"
    const val RECEIVE_THRIFT_FILE_MESSAGE_EVENT = "ReceiveSocketMessageEvent"
    const val QYSYNCFILEMODULE_NAME = "QYSocket"
  }
}
