/*
 * Runs one socket server on a single-thread executor, so create and stop tasks run in the order
 * they are queued. connectByInterface may block the caller while it waits for a network transport.
 * createConnection and destroy only queue work and return at once. disconnect calls closeStream
 * directly from the caller's thread.
 */
package com.calrovel.android.libraries.socket

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.facebook.react.bridge.ReactContext
import com.calrovel.android.vrapp.MainApplication
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class SocketManager {
  val executor: ExecutorService by lazy(ExecutorFactory)
  private var connection: SocketServer? = null

  // Requests a network with the given transport and waits until it is available,
  // unavailable, or 5 seconds have passed.
  @Throws(InterruptedException::class)
  private fun awaitNetworkTransport(networkTransport: Int) {
    val request: NetworkRequest =
      NetworkRequest.Builder().addTransportType(networkTransport).build()
    val latch = CountDownLatch(1)

    val connectivityManager =
      MainApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = NetworkAvailabilityCallback(latch)
    // The request stays active until it is unregistered, which is why the finally block always
    // removes the callback.
    connectivityManager.requestNetwork(request, callback)

    val executor = ScheduledThreadPoolExecutor(1)
    // The wait ends at the first countdown, whether it comes from onAvailable, onUnavailable or
    // this five-second task. Further countdowns on a latch already at zero do nothing.
    executor.schedule(LatchCountDownTask(latch), 5, TimeUnit.SECONDS)

    try {
      // An InterruptedException propagates to the caller, and the finally block still unregisters
      // the callback and stops the timer.
      latch.await()
    } finally {
      connectivityManager.unregisterNetworkCallback(callback)
      // shutdownNow also drops the pending timeout task when the network answered first.
      executor.shutdownNow()
    }
  }

  fun disconnect() {
    connection?.closeStream()
  }

  fun destroy() {
    executor.execute(object : Runnable {
      override fun run() {
        // This does nothing if no server has been created yet.
        connection?.stop()
      }
    }
    )
  }

  fun createConnection(port: Int, reactContext: ReactContext) {
    executor.execute(object : Runnable {
      override fun run() {
        try {
          // If the constructor throws, the exception is only printed and connection keeps its
          // earlier value.
          connection = SocketServer(port, reactContext)
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
    )
  }

  @Throws(InterruptedException::class, IOException::class)
  fun connectByInterface(iface: String) {
    // Any other name returns without waiting. SocketFacade always passes "wifi".
    when (iface) {
      "wifi" -> awaitNetworkTransport(NetworkCapabilities.TRANSPORT_WIFI)
      "cellular" -> awaitNetworkTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
      "ethernet" -> awaitNetworkTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
      else -> Unit
    }
  }

  private class NetworkAvailabilityCallback(private val latch: CountDownLatch) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
      latch.countDown()
    }

    override fun onUnavailable() {
      latch.countDown()
    }
  }

  private class LatchCountDownTask(private val latch: CountDownLatch) : Runnable {
    override fun run() {
      latch.countDown()
    }
  }

  private object ExecutorFactory : () -> ExecutorService {
    override fun invoke(): ExecutorService {
      // A single thread makes queued create and stop tasks run strictly one after another.
      return Executors.newFixedThreadPool(1)
    }
  }

  companion object
}
