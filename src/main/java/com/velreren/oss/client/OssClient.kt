/*
 * Sends one signed OSS request, described by an InternalRequest and a ClientConfig, and retries
 * failed attempts. executeWithRetry stamps the Date header and then sets Authorization through
 * buildAuthorization, computeSignature and buildStringToSign; that chain also sets Content-MD5 and
 * may swap the request content. It then builds the OkHttp request with buildRequest and passes the
 * response through a chain of handlers. The companion holds state shared by every instance: the
 * DNS map, a clock offset learned from time-skew errors, and one lazily built OkHttpClient.
 */
package com.velreren.oss.client

import android.util.Base64
import com.velreren.sdk.core.ResettableStream
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.uploader.http.ErrorCode
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.Md5DigestInputStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.ProgressRequestBody
import com.velreren.uploader.http.RetryPolicy
import com.velreren.upload.config2.ClientConfig
import com.velreren.upload.error.OssServiceException
import com.velreren.upload.error.UploadCodeException
import com.velreren.upload.error.UploadException
import com.velreren.upload.error.UploadStatusException
import com.velreren.upload.response.BodyDrainHandler
import com.velreren.upload.response.MetadataHandler
import com.velreren.upload.response.ResponseErrorHandler
import com.velreren.logger.DateUtils
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.JoinHelper
import java.io.InputStream
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Instances are made only through Factory.create, and every attempt changes requestOptions (date,
 * headers and content) in place.
 */
class OssClient private constructor(
    private val requestOptions: InternalRequest,
    private val config: ClientConfig
) {

    /**
     * Date header of the latest response, or null when it had none; used only to derive
     * serverTimeOffset after a REQUEST_TIME_TOO_SKEWED error.
     */
    private var serverDate: String? = null

    /**
     * parseResponse runs these in this order; the first whose shouldRetry returns true stops the
     * chain for that response.
     */
    private val responseHandlers: Array<RetryCondition> = arrayOf(
        MetadataHandler(),
        ResponseErrorHandler(),
        BodyDrainHandler()
    )

    /**
     * Computes the signature for this request, and returns it as
     * a base64 encoded [String].
     */
    fun computeSignature(): String {
        val secret = config.credentials?.secretKey ?: ""
        // Building the string to sign also sets Content-MD5 and may replace the content stream, so
        // signing changes requestOptions.
        val strToSign: String = buildStringToSign()

        // The HMAC is Base64 encoded without line breaks so it fits on the single Authorization
        // header line.
        return String(
            Base64.encode(
                HashUtils.computeHmac(
                    secret.toByteArray(),
                    strToSign.toByteArray()
                ), Base64.NO_WRAP
            )
        )
    }

    companion object Factory {
        /**
         * Host-to-address map shared across all instances; OkHttpClientInitializer wraps it in
         * DnsCache.
         */
        internal val dnsCache: MutableMap<String, InetAddress> = mutableMapOf()
        /**
         * Only these query parameter names become part of the canonical resource; all other
         * parameters stay out of the signature.
         */
        private val subResources =
            listOf("acl", "uploadId", "partNumber", "uploads", "security-token")
        @Volatile
        private var serverTimeOffset: Long = 0

        /**
         * lazy uses synchronized mode by default, so OkHttpClientInitializer runs once and all
         * instances share one client and its connection pool.
         */
        private val httpClientLazy = lazy(OkHttpClientInitializer)

        fun create(requestOptions: InternalRequest, config: ClientConfig): OssClient {
            return OssClient(requestOptions, config)
        }

        private fun createHttpClient(): OkHttpClient {
            return httpClientLazy.value
        }
    }

    /**
     * Builds the canonical String for signing.
     */
    private fun buildStringToSign(): String {
        // With content, the whole stream is read through Md5DigestInputStream to get its MD5;
        // without content, Content-MD5 stays empty.
        val contentMd5: String = requestOptions.content?.let {
            val base64DigestStream = Md5DigestInputStream(it)
            // Read the whole content so that the digest covers it
            val bytes = base64DigestStream.readBytes()
            // A stream that cannot go back is replaced by the bytes just read, so they are sent
            if (it !is ResettableStream) requestOptions.content = ResettableStream.fromBytes(bytes)
            Base64.encodeToString(base64DigestStream.getDigest(), Base64.NO_WRAP)
        } ?: ""

        // Only a ResettableStream can go back to its start after digesting, so the body is
        // sent from its first byte.
        if (requestOptions.content is ResettableStream) {
            (requestOptions.content as ResettableStream).rewind()
        }

        // Set before the headers are copied below, so Content-MD5 becomes one of the signed
        // headers.
        requestOptions.putHeader("Content-MD5", contentMd5)
        // A null method throws here, and executeWithRetry's generic catch turns that into an
        // UploadException that is retried like any other failure.
        val httpMethod: String = requestOptions.httpMethod!!

        val headersMap = mutableMapOf<String, String>()

        // Lowercasing lets the later lookups and the x-oss- prefix test ignore case; headers that
        // differ only in case collapse, and the one met last wins.
        for ((key, value) in requestOptions.headers) {
            headersMap[key.lowercase(Locale.getDefault())] = value
        }

        // Join all of the elements in the string to sign together
        // with newline characters.
        return JoinHelper.joinArgs("\n", httpMethod, canonicalizeOssHeaders(headersMap, contentMd5), canonicalizeResource())

    }

    /**
     * Only PUT reports progress to listener; the query from buildQueryString is appended after '?'
     * only when it is non-empty.
     */
    private fun buildRequest(
        method: String,
        listener: ProgressListener?,
        content: InputStream?
    ): Request {
        val requestUrl = requestOptions.uri.toASCIIString()
        val query: String = HttpUrls.buildQueryString(requestOptions.parameters, false)
        val urlWithQuery = if (query.isNotEmpty()) {
            String.format("%s?%s", requestUrl, query)
        } else {
            requestUrl
        }
        val requestBuilder = Request.Builder().url(urlWithQuery)

        // For a body, the Content-Length header gives the declared length (0 if absent), and the
        // bytes come from the content parameter.
        when (method) {
            "GET" -> {
                requestBuilder.get()
            }

            "DELETE" -> requestBuilder.delete()
            "PUT" -> {
                // OkHttp refuses a PUT without a body, so missing content is sent as a zero-byte
                // body.
                if (requestOptions.content != null) {
                    requestBuilder.put(
                        ProgressRequestBody(
                            MediaType.parse(
                                requestOptions.headers["Content-Type"] ?: "application/octet-stream"
                            ),
                            requestOptions.headers["Content-Length"]?.toLong() ?: 0L,
                            listener,
                            content
                        )
                    )
                } else {
                    requestBuilder.put(RequestBody.create(null, ByteArray(0)))
                }
            }

            "POST" -> {
                // Same as PUT, but no progress listener is attached.
                if (requestOptions.content != null) {
                    requestBuilder.post(
                        ProgressRequestBody(
                            MediaType.parse(
                                requestOptions.headers["Content-Type"] ?: "application/octet-stream"
                            ),
                            requestOptions.headers["Content-Length"]?.toLong() ?: 0L,
                            null,
                            content
                        )
                    )
                } else {
                    requestBuilder.post(RequestBody.create(null, ByteArray(0)))
                }
            }

            // HEAD and any other method name are sent as HEAD
            else -> requestBuilder.head()
        }

        // This sends Date, Authorization and Content-MD5 exactly as signed; Host comes from the
        // URI and includes its port.
        for ((key, value) in requestOptions.headers) {
            requestBuilder.addHeader(key, value)
        }
        requestBuilder.addHeader("Host", HttpUrls.hostWithPort(requestOptions.uri))
        return requestBuilder.build()
    }

    /**
     * Runs the call synchronously on the calling thread and keeps the Date header for skew
     * correction before the handlers fill the result.
     */
    private fun <T : ResponseBase> parseResponse(call: Call, responseClass: Class<T>): T {
        val response = call.execute()
        serverDate = response.header("Date")

        // responseClass needs an accessible no-argument constructor, or newInstance throws.
        val result: T = responseClass.newInstance()

        for (handler in responseHandlers) {
            if (handler.shouldRetry(response, result)) {
                break
            }
        }
        return result
    }

    /**
     * Canonicalizes the specified Map of OSS headers into a string for signing.
     *
     * @param headers      The OSS headers to be canonicalized and signed.
     * @param contentMd5   The Content-MD5 value of the request.
     *
     * @return Canonicalized string reprensentation of the specified headers.
     */
    private fun canonicalizeOssHeaders(
        headers: Map<String, String>,
        contentMd5: String
    ): String {
        // Example: content-md5=abc, date=D, x-oss-meta-a=1 and no content type give
        // "abc\n\nD\nx-oss-meta-a:1".
        val headersToSign = mutableListOf<String>()

        headersToSign.addAll(headers.keys.filter { isSignedHeader(it) })
        // content-type always yields a line, even with no such header, and its value is then
        // empty.
        if (!headersToSign.contains("content-type")) {
            headersToSign.add("content-type")
        }

        // The keys are already lowercase, so this sort gives a fixed order that does not depend on
        // insertion order.
        headersToSign.sortWith(String.CASE_INSENSITIVE_ORDER)

        val builder = StringBuilder()
        for (key in headersToSign) {
            val lowerKey = key.lowercase(Locale.getDefault()).trim()
            val value = headers[key]
            // x-oss- headers appear as name:value, while the standard headers add only their
            // trimmed value.
            if (lowerKey.startsWith("x-oss-")) {
                builder.append(lowerKey).append(":").append(value)
            } else {
                builder.append(value?.trim() ?: "")
            }
            builder.append("\n")
        }

        /* Remove trailing '\n' */
        builder.deleteCharAt(builder.length - 1)

        return builder.toString()
    }

    /**
     * Returns true if the specified header should be included when calculating/verifying the request
     * signature.
     */
    private fun isSignedHeader(header: String): Boolean {
        // startsWith is case-sensitive, but the only caller passes lowercased keys.
        return header.equals("Date", ignoreCase = true) ||
                header.equals("Content-MD5", ignoreCase = true) ||
                header.equals("Content-Type", ignoreCase = true) ||
                header.startsWith("x-oss-")
    }

    /**
     * Builds the canonical resource string for this request.
     *
     * @return The canonical resource string
     */
    private fun canonicalizeResource(): String {
        // Example: host mybucket.region.host, path /dir/obj and parameters uploadId=42,
        // partNumber=3, foo=x give "/mybucket/dir/obj?partNumber=3&uploadId=42".
        val builder = StringBuilder()

        val path = requestOptions.uri.host
        val pathSlice = path.split(".")
        // The first dot-separated label of the host is used as the bucket name.
        val bucketName = pathSlice[0]
        builder.append("/$bucketName")
        val uri = requestOptions.uri
        builder.append(if (uri.path.isNullOrEmpty()) "/" else uri.path)

        val parameters = requestOptions.parameters
        val filtered =
            parameters.filter { subResources.contains(it.key) }.toSortedMap()
        if (filtered.isNotEmpty()) {
            builder.append('?')
            for ((key, value) in filtered) {
                builder.append(key)
                // A parameter with a null or empty value appears as its bare key, such as
                // "uploads".
                if (!value.isNullOrEmpty()) {
                    builder.append('=').append(value)
                }
                builder.append('&')
            }
            // Drops the trailing '&' left by the loop.
            builder.deleteCharAt(builder.length - 1)
        }

        return builder.toString()
    }

    /**
     * retries is the 1-based number of the attempt that just failed. With maxRetries 3, attempts 1
     * to 3 get delay(ex, 0..2) capped at maxDelay, and attempt 4 gets 0, so there are at most four
     * attempts.
     */
    private fun computeRetryDelay(ex: UploadException, retries: Int, retryPolicy: RetryPolicy): Long {
        return if (retries - 1 >= retryPolicy.maxRetries) {
            0
        } else {
            retryPolicy.delay(ex, retries - 1)
                .coerceAtMost(retryPolicy.maxDelay)
        }
    }

    /**
     * Every pass sets a fresh date and signature, so a retried request is re-signed with the
     * current time.
     */
    fun <T : ResponseBase> executeWithRetry(
        responseClass: Class<T>,
        listener: ProgressListener? = null
    ): T {
        var adjustedTime: Long = 0
        var attemptNumber = 1

        while (true) {
            val converted: UploadException = try {
                val calendar = Calendar.getInstance()
                // Local time plus the config offset is kept in adjustedTime so that a skew error
                // can derive serverTimeOffset from it.
                adjustedTime = config.timeOffset + calendar.timeInMillis

                val adjustedDate = Date(serverTimeOffset + adjustedTime)
                requestOptions.date = adjustedDate
                requestOptions.putHeader("Date", DateUtils.formatRfc1123(adjustedDate))
                // Date must be set before Authorization because the signature covers the Date
                // header.
                requestOptions.putHeader("Authorization", buildAuthorization())

                val httpMethod: String = requestOptions.httpMethod ?: ""

                val request = buildRequest(httpMethod, listener, requestOptions.content)
                val call = createHttpClient().newCall(request)

                return parseResponse(call, responseClass)
            } catch (ce: OssServiceException) {
                // serverTime minus adjustedTime replaces the shared offset; e.g. server at
                // 12:00:30 and local at 12:00:00 give +30000 ms. The exception still goes through
                // the retry delay.
                if (ErrorCode.REQUEST_TIME_TOO_SKEWED.matches(ce.errorCode)) {
                    val serverTime = DateUtils.parseRfc1123(serverDate)
                    // The offset is left unchanged when the Date header is missing or cannot be
                    // parsed.
                    if (serverDate != "" && serverTime != null) {
                        synchronized(this) {
                            serverTimeOffset = serverTime.time - adjustedTime
                        }
                    }
                    ce
                } else if (ErrorCode.values().map { it.toString() }.contains(ce.errorCode)) {
                    UploadCodeException(ce.message ?: "", 0)
                } else {
                    ce
                }
            } catch (ce: UnknownHostException) {
                // A DNS failure becomes UploadStatusException with status 1 and is still retried.
                UploadStatusException(ce.message ?: "", 1)
            } catch (ce: UploadException) {
                ce
            } catch (e: Exception) {
                UploadException(
                    "Unable to execute HTTP request, " + e.localizedMessage,
                    e
                )
            }

            // A delay of zero or less ends retrying and throws the converted exception.
            val delay: Long = computeRetryDelay(converted, attemptNumber, config.retryPolicy)
            if (delay <= 0) {
                throw converted
            }

            try {
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                throw UploadException("Delay interrupted", e)
            }

            // The content is rewound before the next pass because buildStringToSign reads the
            // whole stream again for the digest.
            if (requestOptions.content is ResettableStream) {
                (requestOptions.content as ResettableStream).rewind()
            }
            attemptNumber++
        }
    }

    /**
     * The header value has the form "OSS accessKeyId:signature", with an empty key id when there
     * are no credentials.
     */
    private fun buildAuthorization(): String {
        val signature = computeSignature()
        return String.format("OSS %s:%s", config.credentials?.accessKeyId ?: "", signature)
    }
}
