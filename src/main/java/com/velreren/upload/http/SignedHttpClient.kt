/*
 * Sends one InternalRequest over a shared OkHttp client, signing it and retrying on failure. send
 * dates the request using the local clock, a configured offset and a learned server skew. It then
 * builds an Authorization header from a canonical form of the method, path, query and a filtered
 * header set, converts everything to an OkHttp Request, executes it and lets a chain of handlers
 * fill a fresh response object. Failures are mapped to upload exceptions, and retries follow the
 * config's retry policy. The lazily built client, the DNS cache and the clock skew live in the
 * companion and are shared by every instance.
 */
package com.velreren.upload.http

import android.os.Build
import com.velreren.uploader.client.BceClientConfig
import com.velreren.upload.error.OssServiceException as BceServiceException
import com.velreren.uploader.exception.CodedUploadException
import com.velreren.uploader.exception.StatusUploadException
import com.velreren.uploader.exception.UploadException
import com.velreren.uploader.handler.ErrorResponseHandler
import com.velreren.uploader.handler.MetadataResponseHandler
import com.velreren.uploader.handler.ResponseBodyDrainer
import com.velreren.sdk.core.ResettableStream
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.RetryCondition
import com.velreren.net.dns2.DnsCache
import com.velreren.uploader.http.ErrorCode
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.ProgressRequestBody
import com.velreren.uploader.http.RetryPolicy
import com.velreren.logger.DateUtils
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.JoinHelper
import java.io.InputStream
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.SortedMap
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.math.min
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Instances come only from create, since the constructor is private; each wraps one request and
 * its config, and send executes it.
 */
internal class SignedHttpClient private constructor(private val request: InternalRequest, private val config: BceClientConfig) {

    /**
     * Handlers run in this order against each response, filling the same response object; the
     * first one that returns true stops the chain.
     */
    private val responseParsers: Array<RetryCondition> = arrayOf(
        MetadataResponseHandler(),
        ErrorResponseHandler(),
        ResponseBodyDrainer()
    )

    /**
     * These lowercased names, plus any name starting with x-bce-, are the headers that
     * filterHeaders keeps by default for signing.
     */
    private val unsignedHeaders: HashSet<String> = HashSet<String>().apply {
        add("Host".lowercase(Locale.getDefault()))
        add("Content-Length".lowercase(Locale.getDefault()))
        add("Content-Type".lowercase(Locale.getDefault()))
        add("Content-MD5".lowercase(Locale.getDefault()))
    }

    /**
     * Holds the Date header of the latest response. It is stored before the handlers run, so it is
     * already set if one of them throws, and send reads it to learn the server clock.
     */
    private var responseDate: String? = null

    /**
     * The URL is the request URI plus the query string from the parameters. PUT and POST stream
     * the content with the Content-Type header (JSON by default) and a Content-Length of 0 when
     * the header is absent; without content they send an empty body. Only PUT passes the progress
     * listener.
     */
    private fun buildRequest(method: String, progressListener: ProgressListener?, contentCodec: InputStream?): Request {
        val endpoint = request.uri.toASCIIString()
        val relativePath = HttpUrls.buildQueryString(request.parameters, false)
        val urlWithQuery = if (relativePath.isNotEmpty()) "$endpoint?$relativePath" else endpoint

        val requestBuilder = Request.Builder().url(urlWithQuery)

        when (method) {
            "GET" -> requestBuilder.get()
            "PUT" -> {
                if (request.content != null) {
                    val requestBody = ProgressRequestBody(
                        mediaType = MediaType.parse(request.headers["Content-Type"] ?: "application/json; charset=utf-8"),
                        length = request.headers["Content-Length"]?.toLong() ?: 0L,
                        listener = progressListener,
                        stream = contentCodec
                    )
                    requestBuilder.put(requestBody)
                } else {
                    requestBuilder.put(RequestBody.create(null, ByteArray(0)))
                }
            }
            "POST" -> {
                if (request.content != null) {
                    val requestBody = ProgressRequestBody(
                        mediaType = MediaType.parse(request.headers["Content-Type"] ?: "application/json; charset=utf-8"),
                        length = request.headers["Content-Length"]?.toLong() ?: 0L,
                        listener = null,
                        stream = contentCodec
                    )
                    requestBuilder.post(requestBody)
                } else {
                    requestBuilder.post(RequestBody.create(null, ByteArray(0)))
                }
            }
            "DELETE" -> requestBuilder.delete()
            "HEAD" -> requestBuilder.head()
            else -> throw UploadException("Unknown HTTP method name: $method")
        }

        // Copies every header, including the Authorization and x-bce-date values that send has
        // just put on the request.
        for ((key, value) in request.headers) {
            requestBuilder.addHeader(key, value)
        }

        return requestBuilder.build()
    }

    /**
     * Runs synchronously on the calling thread. clz needs a public no-argument constructor,
     * because newInstance creates the object that the handlers fill in place.
     */
    private fun<T : ResponseBase> executeAndParse(call: Call, clz: Class<T>): T {
        val response = call.execute()
        responseDate = response.header("Date")
        val responseBase = clz.newInstance()
        for (responseParser in responseParsers) {
            var result = responseParser.shouldRetry(response, responseBase)
            if (result) {
                break
            }
        }
        return responseBase
    }

    /**
     * Each entry becomes an encoded, trimmed, lowercased name, a colon and an encoded, trimmed
     * value; an empty map gives an empty string.
     */
    private fun canonicalizeHeaders(map: SortedMap<String, String>): String {
        if (map.isEmpty()) {
            return ""
        }
        val tmpList = ArrayList<String>()
        for ((key, value) in map.entries) {
            tmpList.add(HttpUrls.percentEncode(key.trim({ it <= ' ' }).lowercase(Locale.getDefault())) + ":" + HttpUrls.percentEncode((value ?: "").trim { it <= ' ' }))
        }
        // Re-sorting is needed because the TreeMap orders keys before lowercasing: "Host" (H=72)
        // sorts before "content-type" (c=99), but after lowercasing "content-type:…" must come
        // before "host:…".
        tmpList.sort()
        return JoinHelper.joinList("\n", tmpList)
    }

    /**
     * attempt is 1-based and the policy sees attempt-1. With maxRetries 3, attempts 1–3 get a
     * delay capped at maxDelay, and attempt 4 gets 0, which makes send throw; at most four sends
     * occur.
     */
    private fun computeRetryDelay(e: Exception, retryIndex: Int, retryPolicy: RetryPolicy): Long {
        if (retryIndex - 1 >= retryPolicy.maxRetries) return 0L
        return min(retryPolicy.maxDelay, retryPolicy.delay(e, retryIndex - 1))
    }

    /**
     * Empty values are skipped. With no header set, only headers that isUnsignedHeader accepts are
     * kept: from Host, Content-Type, x-bce-date, User-Agent and Authorization, the first three are
     * kept. The result is a case-sensitive TreeMap.
     */
    private fun filterHeaders(requestHeaders: Map<String, String>, needSignHeaders: Set<String>?): SortedMap<String, String> {
        val lastHeaders = TreeMap<String, String>()
        // Names are trimmed and lowercased so that the match against each request header is
        // case-insensitive.
        val customNeedModifyHeaders = needSignHeaders?.map { it.trim { ch -> ch <= ' ' }.lowercase(Locale.getDefault()) }?.toHashSet()
        for ((key, value) in requestHeaders) {
            if (value.isNotEmpty()) {
                // Without a header set the default headers are kept; with one, only listed headers other than Authorization
                if (!((customNeedModifyHeaders != null || !isUnsignedHeader(key)) && (customNeedModifyHeaders == null || !customNeedModifyHeaders.contains(key.lowercase(Locale.getDefault())) || "Authorization".equals(key, ignoreCase = true)))) {
                    lastHeaders[key] = value
                }
            }
        }
        return lastHeaders
    }

    private fun isUnsignedHeader(key: String): Boolean {
        val trimmedKey = key.trim().lowercase(Locale.getDefault())
        return trimmedKey.startsWith("x-bce-") || unsignedHeaders.contains(trimmedKey)
    }

    /**
     * Missing credentials become empty strings. The signing key is hashed from the secret key and
     * the auth prefix, and the signature from that key and the canonical request. The prefix, an
     * empty field and the signature are passed to joinArgs with a slash.
     */
    private fun buildAuthorization(config: BceClientConfig,
                                   uri: URI,
                                   method: String,
                                   date: Date,
                                   searchParams: Map<String, String>,
                                   requestHeaders: Map<String, String>
    ): String {
        val ak = config.credentials?.accessKeyId ?: ""
        val sk = config.credentials?.secretKey ?: ""

        // date is the skew-adjusted time that send stores on the request, so the signed time
        // matches any x-bce-date header.
        val authorizeMsg = JoinHelper.joinArgs("/", "bce-auth-v1", ak, DateUtils.formatIso8601(date), "1800")

        val signingKey = HashUtils.hash(sk, authorizeMsg)

        val canonicalUri = HttpUrls.normalizePath(uri.path)
        val canonicalQueryString = HttpUrls.buildQueryString(searchParams, true)

        // The canonical request joins the method, normalized path, query string and canonical
        // headers with newlines. Changing any input or their order changes the signature.
        val canonicalRequest = JoinHelper.joinArgs("\n",
                method,
                canonicalUri,
                canonicalQueryString,
                canonicalizeHeaders(filterHeaders(requestHeaders, null)))
        val signature = HashUtils.hash(signingKey, canonicalRequest)

        return JoinHelper.joinArgs("/", authorizeMsg, "", signature)
    }

    /**
     * The loop ends only by returning a parsed response or by throwing. Each attempt re-dates and
     * re-signs the request, because the skew may have changed since the last one.
     */
    fun <T : ResponseBase> send(clz: Class<T>, progressListener: ProgressListener? = null): T {
        var lastException: Exception
        var lastTime = 0L
        var attempt = 1
        while (true) {
            try {
                // lastTime is kept outside the try so the skew handler can compare it with the
                // server's Date.
                lastTime = Calendar.getInstance().timeInMillis + config.timeOffset
                // Example: if the local clock plus offset is 1,000,000 ms and the server's Date
                // was 1,005,000 ms, the skew becomes 5,000, and the next attempt signs at its own
                // local time plus 5,000.
                val tmpDate = Date(serverTimeSkew + lastTime)
                request.date = tmpDate
                // x-bce-date is sent only once a nonzero skew has been learned.
                if (serverTimeSkew != 0L) {
                    request.putHeader("x-bce-date", DateUtils.formatIso8601(tmpDate))
                }
                // request.headers already holds the previous attempt's Authorization, but
                // filterHeaders leaves Authorization out of the signed set.
                request.putHeader("Authorization", buildAuthorization(
                    config, request.uri, request.httpMethod ?: "", request.date, request.parameters, request.headers
                ))
                val httpRequest = buildRequest(request.httpMethod ?: "", progressListener, request.content)
                val call = getSharedClient().newCall(httpRequest)

                return executeAndParse(call, clz)

            } catch (e: BceServiceException) {
                lastException = e
                // The skew is stored in the companion, so later requests from any instance use it.
                // If the Date header is missing or can't be parsed, the skew stays unchanged;
                // either way the loop continues to the retry delay.
                if (ErrorCode.REQUEST_TIME_TOO_SKEWED.matches(e.errorCode)) {
                    // Adopt the server clock from the response's Date header
                    val date = DateUtils.parseRfc1123(responseDate)
                    if (responseDate != "" && date != null) {
                        synchronized(this) {
                            serverTimeSkew = date.time - lastTime
                        }
                    }
                } else {
                    // A service error whose code matches an ErrorCode name becomes a
                    // CodedUploadException, which is thrown below without retrying; any other
                    // service error goes through the retry policy as it is.
                    val codes = ErrorCode.values().map { it.toString() }
                    if (codes.contains(e.errorCode)) {
                        lastException = CodedUploadException(message = e.message ?: "", code = 0)
                    }
                }
            } catch (e: UploadException) {
                lastException = e
            } catch (e: UnknownHostException) {
                // A DNS failure is mapped to StatusUploadException and can still be retried.
                lastException = StatusUploadException(message = e.message ?: "", code = 1)
            } catch (e: Exception) {
                lastException = UploadException("Unable to execute HTTP request, ${e.localizedMessage}", cause = e)
            }
            // A CodedUploadException ends send at once, whether it was raised here or by the
            // handlers.
            if (lastException is CodedUploadException) {
                throw lastException
            }
            val delay = computeRetryDelay(lastException, attempt, config.retryPolicy)
            if (delay > 0) {
                try {
                    // Sleeps on the caller's thread; an interrupt ends the send with an
                    // UploadException.
                    Thread.sleep(delay)
                } catch (e: InterruptedException) {
                    throw UploadException(cause = e, message = "Delay interrupted")
                }

                // A ResettableStream is rewound so the next attempt sends the content from its
                // start.
                if (request.content is ResettableStream) {
                    (request.content as ResettableStream).rewind()
                }

                attempt++
            } else {
                // Reached when the policy gives a delay of 0 or less, which includes the case
                // where all retries are used up.
                throw lastException
            }
        }
    }

    /**
     * Holds state shared by every instance in the process.
     */
    companion object Factory {

        /**
         * Milliseconds added to the local clock when dating requests. It starts at 0 and changes
         * only after a time-skew error.
         */
        private var serverTimeSkew = 0L

        /**
         * The resolved addresses are handed to DnsCache and persist across all requests that use
         * the shared client.
         */
        private val dnsCache = mutableMapOf<String, InetAddress>()

        /**
         * The client is built on first use. It does not retry on connection failures or follow
         * redirects, so send's loop is the only retry, and a redirect response reaches the
         * handlers unchanged.
         */
        private val clientLazy: Lazy<OkHttpClient> = lazy {
            OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(1L, TimeUnit.MINUTES)
                .writeTimeout(1L, TimeUnit.MINUTES)
                .retryOnConnectionFailure(false)
                .cache(null)
                .dns(DnsCache(dnsCache))
                .followRedirects(false)
                .followSslRedirects(false)
                .hostnameVerifier(DefaultHostnameVerifier)
                .apply {
                    // Below API level LOLLIPOP_MR1, the connection specs from enableTls12 are
                    // applied whenever that call returns non-null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                        HttpUrls.enableTls12(this)?.let { connectionSpecs(it) }
                }.build()
        }

        private fun getSharedClient() = clientLazy.value

        fun create(requestOptions: InternalRequest, config: BceClientConfig): SignedHttpClient {
            return SignedHttpClient(requestOptions, config)
        }

        /**
         * Delegates every check to the platform's default HTTPS hostname verifier.
         */
        private object DefaultHostnameVerifier : HostnameVerifier {
            override fun verify(hostname: String?, session: SSLSession?) =
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

}
