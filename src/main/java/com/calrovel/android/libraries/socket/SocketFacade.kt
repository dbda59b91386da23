/*
 * Routes socket calls to one shared SocketManager, which is created lazily on first use.
 * createServer blocks the calling thread until a Wi-Fi network is reported or five seconds pass.
 * It then only queues server creation on the manager's executor and returns.
 */
package com.calrovel.android.libraries.socket

import com.facebook.react.bridge.ReactContext
import java.io.IOException

internal object SocketFacade {
  val manager: SocketManager by lazy(ManagerFactory)

  /**
   * Destroy socket connection.
   */
  fun destroy() {
    manager.destroy()
  }

  /**
   * Close socket connection.
   */
  fun disconnect() {
    manager.disconnect()
  }

  /**
   * Create a new socket connection.
   */
  @Throws(IOException::class, InterruptedException::class)
  fun createServer(port: Int, reactContext: ReactContext) {
    manager.connectByInterface("wifi")
    manager.createConnection(port, reactContext)
  }

  private object ManagerFactory : () -> SocketManager {
    override fun invoke(): SocketManager {
      return SocketManager()
    }
  }
}
