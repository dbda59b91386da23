package com.velreren.qyuploader.net.s3

import android.os.Build
import com.velreren.logger.HttpUrls
import com.velreren.net.dns2.DnsCache
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Http client holder, builds the shared client with default timeouts and retry.
 */
internal object HttpClientHolder : () -> OkHttpClient {
  /**
   * Implemented as a function so it can be passed to lazy and run once.
   */
  override fun invoke(): OkHttpClient {
    // OkHttp's own connection retries come before send's retry loop.
    val builder = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        /* Disable the http cache. */
        .cache(null)
        .dns(DnsCache(S3Client.hostCache))

    /**
     * Below Android 5.1, configure the connection specs for TLS.
     */
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
      // A null result keeps OkHttp's default connection specs.
      HttpUrls.enableTls12(builder)?.let {
        builder.connectionSpecs(it)
      }
    }
    return builder.build()
  }
}
