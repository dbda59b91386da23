/*
 * Small OkHttp helpers for the logging interceptor: a check for bodies compressed with something
 * other than gzip, a short numeric request id, and a test for readable text.
 */
package app.http.logging

import okhttp3.Headers
import okhttp3.Request
import okio.Buffer
import java.io.EOFException
import kotlin.math.abs

private fun Headers.hasEncodedContent(): Boolean {
    val contentEncoding = get("Content-Encoding")
    // A missing, identity or gzip encoding counts as not encoded, because the interceptor decodes
    // gzip itself.
    return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true) && !contentEncoding.equals("gzip", ignoreCase = true)
}

private fun Request.generateRequestId(): String {
    // Keeps the last six decimal digits of the hash, so a hash of 123456789 gives "456789".
    return (abs(hashCode()) % 1_000_000).toString()
}

fun Request.requestId(): String = generateRequestId()

fun Headers.isEncodedBody(): Boolean {
    return hasEncodedContent()
}

/**
 * 尝试读取并判断给定的 [Buffer] 是否包含可打印内容
 */
private fun Buffer.isProbablyUtf8(): Boolean {
    return try {
        val prefix = Buffer()
        val byteCount = size().coerceAtMost(64)
        copyTo(prefix, 0, byteCount)
        // Reads at most 16 code points from a copy of up to 64 bytes, so this buffer itself is
        // never consumed.
        for (i in 0 until 16) {
            if (prefix.exhausted()) break
            val codePoint = prefix.readUtf8CodePoint()
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        true
    } catch (e: EOFException) {
        false // Truncated UTF-8 sequence.
    }
}

fun Buffer.isPlaintext(): Boolean {
    return this.isProbablyUtf8()
}
