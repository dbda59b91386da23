/*
 * Adds B3 tracing headers to every outgoing request. The trace id is built from 16 characters of a
 * device hash, 12 hex digits of the current time and a counter in hex.
 */
package app.http.logging

import com.iqiyi.muses.base.MusesInfoHolder
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.velreren.context.QyContext
import org.velreren.hash.Murmur3_128Hasher
import java.nio.charset.Charset
import java.util.Locale

class TraceInterceptor : Interceptor {
    companion object {
        /**
         * Shared by all instances. nextId is synchronized so concurrent requests get distinct
         * values.
         */
        private var counter = 0
        @Synchronized
        private fun nextId(): Int = counter++
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val deviceId: String = Murmur3_128Hasher(1147483763)
                .hashString(QyContext.getQiyiId(QyContext.getAppContext()), Charset.forName("UTF-8"))
                .substring(8, 24)

        val b3TraceId = StringBuilder()
                .append(deviceId)
                .append(
                        String.format(Locale.getDefault(), "%012x", System.currentTimeMillis()).let {
                            // Keeps only the first 12 hex digits if the time ever needs more.
                            if (it.length > 12) it.substring(0, 12) else it
                        }
                )
                .append(String.format(Locale.getDefault(), "%04x", nextId()))
                .toString()

        // Sampled is "1" only when both test mode and debug mode are on.
        val b3Sampled = if (MusesInfoHolder.isTestMode && MusesInfoHolder.isDebugMode) "1" else "0" // 抽取
        val request = chain.request()
        val requestBuilder: Request.Builder = request.newBuilder().method(request.method(), request.body())
        requestBuilder.addHeader("X-B3-Sampled", b3Sampled)
        requestBuilder.addHeader("X-B3-TraceId", b3TraceId)
        // Drops the first 16 characters, the device part, so the span id is the time and counter
        // part.
        val spanId = b3TraceId.substring(16)
        requestBuilder.addHeader("X-B3-SpanId", spanId) // 8 bytes
        return chain.proceed(
            requestBuilder.build()
        )
    }
}
