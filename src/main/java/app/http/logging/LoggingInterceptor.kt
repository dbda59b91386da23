/*
 * Logs each request and its response through the injected Logger when level is BASIC, and passes
 * calls straight through when it is NONE. Request bodies are copied into a buffer and printed when
 * they look like text. Response bodies are fully buffered, gunzipped into a separate copy when
 * needed, and printed without consuming the stream returned to the caller. Bodies with a non-gzip
 * Content-Encoding are reported as omitted. A failure in the downstream call is logged and then
 * rethrown.
 */
package app.http.logging

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets.UTF_8

/**
 * An OkHttp interceptor which logs request and response information. Can be applied as an
 * [application interceptor][OkHttpClient.interceptors] or as a [network
 * interceptor][OkHttpClient.networkInterceptors].
 */
class LoggingInterceptor(private val logger: Logger) : Interceptor {
    /**
     * NONE turns all logging off; BASIC logs start lines and readable bodies.
     */
    enum class LogLevel { NONE, BASIC }

    interface Logger {
        fun logMessage(reqId: String, message: String)

        fun logError(reqId: String, message: String, tr: Throwable)

        /**
         * Builds each message string and then drops it.
         */
        object NoOpLogger : Logger {
            override fun logMessage(reqId: String, message: String) {
                // Nothing to see here, what did you expect?
                "[$reqId] $message".let {  }
            }

            override fun logError(reqId: String, message: String, tr: Throwable) {
                // Still nothing to see here...
                "[$reqId] $message".let {  }
            }
        }

        companion object {
            /** A [Logger] that discards all messages. */
            @JvmField
            val DEFAULT = NoOpLogger
        }
    }

    @Volatile
    var level = LogLevel.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        // Reads the volatile field once, so a change from another thread cannot alter behaviour
        // partway through one call.
        val level = this.level

        val request = chain.request()
        if (level == LogLevel.NONE) {
            return chain.proceed(request)
        }

        val requestBody = request.body()
        val connection = chain.connection()
        // Produces a line such as "--> POST http/1.1 <url>". The protocol appears only when a
        // connection is known, as it is in a network interceptor.
        var requestStartMessage = ("--> " + request.method() + ' '.toString()
                + (if (connection != null) connection.protocol().toString() + " " else "") + request.url())
        if (requestBody != null) {
            requestStartMessage += (" (" + requestBody.contentLength() + "-byte body)")
        }
        logger.logMessage(request.requestId(), requestStartMessage)

        if (requestBody != null) {
            if (request.headers().isEncodedBody()) {
                logger.logMessage(request.requestId(), "--> " + request.method() + " (encoded body omitted)")
            } else {
                val buffer = Buffer()
                // Serializes the request body into a local buffer so it can be inspected.
                requestBody.writeTo(buffer)

                val contentType = requestBody.contentType()
                val charset = contentType?.charset(UTF_8) ?: UTF_8

                val body = if (buffer.isPlaintext())
                    "(" + requestBody.contentLength().toString() + "-byte body) " + buffer.readString(charset)
                else
                    ("(binary " + requestBody.contentLength() + "-byte body omitted)")
                logger.logMessage(request.requestId(), "--> " + request.method() + " " + body)
            }
        }

        // The timing covers only the downstream proceed call, not the logging above it.
        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Throwable) {
            logger.logError(request.requestId(), "<-- FAILED", e)
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()!!

        if (response.headers().isEncodedBody()) {
            logger.logMessage(request.requestId(),"<-- " + response.code() + " (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE bytes loads the whole body into the source's buffer
            // without consuming it, so the caller can still read the body.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer()

            var gzippedLength: Long? = null
            if ("gzip".equals(response.headers()["Content-Encoding"], ignoreCase = true)) {
                gzippedLength = buffer.size()
                runCatching {
                    // Decompresses a clone so the source buffer stays compressed for the caller.
                    // If gzip decoding fails, runCatching keeps whatever was decompressed into the
                    // new buffer up to that point.
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }
            }

            val contentType = responseBody.contentType()
            val charset = contentType?.charset(UTF_8) ?: UTF_8

            // For gzip, both sizes appear, as in "(12ms, 2048-byte, 512-gzipped-byte body)".
            // readString runs on a clone, so the buffer keeps its contents.
            val body = if (buffer.isPlaintext())
                "("+tookMs + "ms, " +
                        (if (gzippedLength != null) (buffer.size().toString() + "-byte, $gzippedLength-gzipped-byte body")
                        else buffer.size().toString() + "-byte body") +
                        ") " + buffer.clone().readString(charset)
            else
                ("("+tookMs + "ms, binary " + buffer.size() + "-byte body omitted)")

            logger.logMessage(request.requestId(), "<-- " + response.code() + " " + body)
        }

        // Returns the original response; only copies of its body were read.
        return response
    }
}
