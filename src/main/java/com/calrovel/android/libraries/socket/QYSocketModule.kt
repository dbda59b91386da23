package com.calrovel.android.libraries.socket

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.calrovel.android.vrapp.logger.AppLogger
import java.io.IOException
import java.util.concurrent.CountDownLatch

@ReactModule(name = "QYSocket")
class QYSocketModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "QYSocket"
  }

  /**
   * Null until the first server starts. After that it holds a single count that destroy()
   * releases.
   */
  private var count: CountDownLatch? = null

  @ReactMethod
  @Throws(IOException::class, InterruptedException::class)
  fun createServer(port: Int) {
    // destroy() runs on this same module thread, so a previous server that is still running is
    // destroyed here first; the latch is then already counted down and await() returns at once.
    if ((count?.count ?: 0L) > 0L) destroy()
    count?.await()

    // Keep the screen on while the socket server is running.
    currentActivity?.let { it.runOnUiThread(KeepScreenOnTask(it)) }

    SocketFacade.createServer(port, reactContext)

    // Created only after the server request, so the first call never waits.
    count = CountDownLatch(1)
  }

  @ReactMethod
  fun destroy() {
    SocketFacade.destroy()

    count?.countDown()

    // Clear the keep-screen-on flag once the socket server is destroyed.
    currentActivity?.let { it.runOnUiThread(ClearKeepScreenOnTask(it)) }
  }

  @ReactMethod
  fun disconnect() {
    AppLogger.log("++++disconnect", "disconnect")
    SocketFacade.disconnect()
  }

  companion object {
    const val RECEIVE_SOCKET_MESSAGE_EVENT = "ReceiveSocketMessageEvent"
  }
}
