/*
 * Builds the single OkHttpClient that OssClient obtains through its lazy holder: fixed connect,
 * read and write timeouts, retry on connection failure, no response cache, and a DnsCache resolver
 * over OssClient's shared dnsCache map.
 */
package com.velreren.oss.client

import android.os.Build
import com.velreren.net.dns2.DnsCache
import com.velreren.logger.HttpUrls
import okhttp3.OkHttpClient

internal object OkHttpClientInitializer : () -> OkHttpClient {
    override operator fun invoke(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .cache(null)
            .dns(DnsCache(OssClient.dnsCache))
            .apply {
                // Only on API levels below 22 are the connection specs replaced, and only when
                // HttpUrls.enableTls12 returns non-null; otherwise the builder keeps its default
                // specs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    HttpUrls.enableTls12(this)?.let { specs ->
                        this.connectionSpecs(specs)
                    }
                }
            }

        return builder.build()
    }
}
