/*
 * Builds encoded URL pieces and OkHttp requests, and sets up TLS 1.2 for an OkHttp client builder.
 * percentEncode turns a string into UTF-8 bytes and escapes every byte outside a small unreserved
 * set, using two lookup tables filled by the init blocks. Kotlin runs those blocks in declaration
 * order on first access to the object, so both tables are ready before any function runs.
 * encodePath, normalizePath, buildUri and buildQueryString all build on percentEncode. The other
 * functions build a POST request, a host string, TLS connection specs and a string read from a
 * stream.
 */
package com.velreren.logger

import com.velreren.uploader.http.Scheme
import com.velreren.net.dns2.TlsSocketFactory
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.util.BitSet
import javax.net.ssl.SSLContext
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.TlsVersion
import okhttp3.internal.Util

internal object HttpUrls {
    /**
     * Characters that don't require percent-encoding.
     */
    private val UNRESERVED_CHARS: BitSet = BitSet()

    /**
     * Sets the bit for each ASCII letter, digit and the four marks - . _ ~, so only these byte
     * values pass through percentEncode unescaped.
     */
    init {
        for (i in 'a'.toInt()..'z'.toInt()) {
            UNRESERVED_CHARS.set(i)
        }
        for (i in 'A'.toInt()..'Z'.toInt()) {
            UNRESERVED_CHARS.set(i)
        }
        for (i in '0'.toInt()..'9'.toInt()) {
            UNRESERVED_CHARS.set(i)
        }
        UNRESERVED_CHARS.set('-'.toInt())
        UNRESERVED_CHARS.set('.'.toInt())
        UNRESERVED_CHARS.set('_'.toInt())
        UNRESERVED_CHARS.set('~'.toInt())
    }

    /**
     * Encoded form of every byte value, used for bytes outside UNRESERVED_CHARS.
     */
    private val PERCENT_ENCODED: Array<String>

    init {
        // Index is the unsigned byte value: "%%" is a literal percent and "%02X" gives two
        // uppercase hex digits, so 32 maps to "%20" and 47 ('/') maps to "%2F".
        PERCENT_ENCODED = Array(256) { "" }
        for (i in 0..255) {
            PERCENT_ENCODED[i] = String.format("%%%02X", i)
        }
    }

    /**
     * Returns true only for an explicit positive port that differs from the http or https default;
     * a URI with no port reports -1, and any other scheme gives false.
     */
    private fun isNonDefaultPort(uri: URI): Boolean {
        val scheme = uri.scheme.toLowerCase()
        val port = uri.port
        if (port <= 0) {
            return false
        }
        if (scheme == Scheme.HTTP.toString()) {
            return port != Scheme.HTTP.port
        }
        return if (scheme == Scheme.HTTPS.toString()) {
            port != Scheme.HTTPS.port
        } else false
    }

    /**
     * Slashes get encoded like everything else and are then put back, e.g. "a b/c" becomes
     * "a%20b%2Fc" and then "a%20b/c"; a literal "%2F" in the input was already escaped to "%252F",
     * so it survives.
     */
    fun encodePath(path: String): String {
        val encodedPath: String = percentEncode(path)
        return encodedPath.replace("%2F", "/")
    }

    fun buildUri(baseUri: URI, vararg pathComponents: String?): URI {
        val dest = StringBuilder(baseUri.toASCIIString())
        for (path in pathComponents) {
            if (path != null && path.isNotEmpty()) {
                val pathEncoded: String = encodePath(path)
                if (pathEncoded.startsWith("/")) {
                    if (dest[dest.length - 1] == '/') {
                        dest.setLength(dest.length - 1)
                    }
                } else {
                    if (dest[dest.length - 1] != '/') {
                        dest.append('/')
                    }
                }
                dest.append(pathEncoded)
            }
        }
        // The checked URISyntaxException is rethrown as an unchecked RuntimeException.
        return try {
            URI(dest.toString())
        } catch (e: URISyntaxException) {
            throw RuntimeException("Unexpected error", e)
        }
    }

    fun buildPostRequest(url: String,
                         headers: Map<String, String>?,
                         body: RequestBody?): Request {
        val builder = Request.Builder()
                .url(url)
        headers?.entries?.let {
            it.forEach { entry ->
                builder.header(entry.key, entry.value)
            }
        }
        // A null body becomes OkHttp's zero-length body, so the request is still sent as a POST.
        builder.post(body ?: Util.EMPTY_REQUEST)
        return builder.build()
    }


    /**
     *  获取域名
     */
    fun hostWithPort(uri: URI): String {
        var host = uri.host
        if (isNonDefaultPort(uri)) {
            host += ":${uri.port}"
        }
        return host
    }

    /**
     * Returns "" for an empty map. Each pair is encoded, and Authorization is skipped
     * case-insensitively when asked. The encoded "key=value" strings are sorted, so the output
     * does not depend on map order, e.g. {b="1 2", a="x"} gives "a=x&b=1%202".
     */
    fun buildQueryString(parameters: Map<String, String>, skipAuthorization: Boolean): String {
        if (parameters.isEmpty()) {
            return ""
        }
        val items: MutableList<String> = mutableListOf()
        parameters.forEach { entry ->
            if (skipAuthorization && "Authorization".equals(entry.key, true)) {
                // Skips only this entry, not the whole loop.
                return@forEach
            }
            val key = entry.key
            Preconditions.checkNotNull(key, "parameter key should not be null")
            val value: String = entry.value
            items.add(percentEncode(key) + "=" + percentEncode(value))
        }
        items.sort()
        return JoinHelper.joinList(
                sign = "&",
                list = items
        )
    }

    /**
     * 格式化path
     */
    fun normalizePath(urlPath: String?): String {
        // Null gives "/", and any other input gets a leading slash if it lacks one, e.g. "a/b"
        // becomes "/a/b".
        urlPath?.let {
            return if (it.startsWith("/")) {
                encodePath(it)
            } else {
                "/${encodePath(it)}"
            }
        }
        return "/"
    }


    /**
     * The null init arguments select the default key managers, trust managers and random source.
     * The factory is installed on the builder, but the returned specs are not: the TLS 1.2-only
     * modern spec comes first, with the compatible spec as fallback. Any exception yields null.
     */
    fun enableTls12(builder: OkHttpClient.Builder): List<ConnectionSpec>? {
        try {
            val sc = SSLContext.getInstance("TLSv1.2")
            sc.init(null, null, null)
            val sslSocketFactory = TlsSocketFactory(sc.socketFactory)
            builder.sslSocketFactory(sslSocketFactory)
            val cs: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()
            val specs: MutableList<ConnectionSpec> = ArrayList()
            specs.add(cs)
            specs.add(ConnectionSpec.COMPATIBLE_TLS)
            return specs
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Line terminators are dropped, so "a\nb" reads as "ab"; the platform default charset is used,
     * and the stream is left open for the caller.
     */
    fun readStream(content: InputStream): String {
        val reader = BufferedReader(InputStreamReader(content))
        val stringBuilder = StringBuffer()
        var line: String?
        while (reader.readLine().also {
                    line = it
                } != null) {
            stringBuilder.append(line)
        }
        return stringBuilder.toString()
    }

    /**
     * Example: "é" is UTF-8 bytes C3 A9, giving "%C3%A9".
     */
    fun percentEncode(value: String): String {
        if (value.isEmpty()) {
            return ""
        }
        return try {
            val builder = StringBuilder()
            val bytes: ByteArray = value.toByteArray(charset("UTF-8"))
            for (b in bytes) {
                // Kotlin bytes are signed, so masking with 0xff maps negative bytes to 128..255
                // before lookup; only ASCII values are set in UNRESERVED_CHARS.
                if (UNRESERVED_CHARS.get(b.toInt() and 0xff)) {
                    builder.append(b.toInt().toChar())
                } else {
                    builder.append(PERCENT_ENCODED[b.toInt() and 0xff])
                }
            }
            builder.toString()
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }
    }
}
