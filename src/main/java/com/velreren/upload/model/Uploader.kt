/*
 * Sends one request described by an InternalRequest and decodes the reply into an ApiResponse,
 * retrying as the configured RetryPolicy allows. create builds the instance and makes sure the
 * shared client has the requested timeout. send then loops: buildRequest assembles URL and body,
 * parseResponse executes the call through a ResponseHandler, and on any exception
 * computeRetryDelay decides whether to sleep and try again. Because the client lives in the
 * companion, the timeout of the latest create applies to every uploader.
 */
package com.velreren.upload.model

import android.os.Build
import com.google.gson.Gson
import com.velreren.logger.HttpUrls
import com.velreren.sdk.core.ResettableStream
import com.velreren.upload.sdk.model.exception.RepoException
import com.velreren.upload.sdk.model.response.ResponseHandler
import com.velreren.upload.sdk.model.config.QichuanConfiguration
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.ParameterizedTypeImpl
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.ProgressRequestBody
import com.velreren.uploader.http.RetryPolicy
import java.io.InputStream
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch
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
 * 上传器
 * 按配置的重试策略发送请求，重试次数用尽后抛出异常
 *
 */
class Uploader private constructor(
        private val business: String,
        private val requestOptions: InternalRequest,
        private val config: QichuanConfiguration,
) {

    companion object {

        /**
         * Null until the first create; send dereferences it with !!.
         */
        private var httpClient: OkHttpClient? = null

        /**
         * Delegates to the platform default HttpsURLConnection verifier.
         */
        private object DefaultHostnameVerifier : HostnameVerifier {
            override fun verify(s: String?, sslSession: SSLSession?): Boolean {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
            }
        }
        private fun applyTimeouts(timeout: Long) {
            // Rebuilds only when no client exists or its write timeout differs; e.g. timeout 60
            // matches 60000 ms and keeps the client.
            if (httpClient != null && timeout * 1000 == httpClient!!.writeTimeoutMillis().toLong()) return
            val okHttpClientBuilder = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .cache(null)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .hostnameVerifier(DefaultHostnameVerifier)
            // Below API 22, TLS 1.2 connection specs are applied when HttpUrls returns them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                val tlsConnectionSpecs = HttpUrls.enableTls12(okHttpClientBuilder)
                if (tlsConnectionSpecs != null) {
                    okHttpClientBuilder.connectionSpecs(tlsConnectionSpecs)
                }
            }
            httpClient = okHttpClientBuilder.build()
        }

        fun create(
                business: String,
                requestOptions: InternalRequest,
                config: QichuanConfiguration,
                timeout: Long = 60
        ): Uploader {
            val uploader = Uploader(business, requestOptions, config)
            applyTimeouts(timeout)
            return uploader
        }

    }

    private fun buildRequest(progressListener: ProgressListener?, stream: InputStream?): Request {
        var uri = requestOptions.uri.toASCIIString()
        // An empty query leaves the URI unchanged.
        val query = HttpUrls.buildQueryString(requestOptions.parameters, true)
        if (query.isNotEmpty()) {
            uri += "?$query"
        }
        val requestBuilder = Request.Builder().url(uri)
        if (requestOptions.content != null) {
            val contentType = requestOptions.headers["Content-Type"]
            val contentLengthStr = requestOptions.headers["Content-Length"]
            // A missing Content-Length becomes 0; a non-numeric one throws NumberFormatException,
            // which send wraps and retries.
            val contentLength = contentLengthStr?.toLong() ?: 0L
            requestBuilder.post(ProgressRequestBody(MediaType.parse(contentType
                    ?: "application/octet-stream"), contentLength, progressListener, stream))
        } else {
            // Without content an empty body is still posted, so every request is a POST.
            requestBuilder.post(RequestBody.create(null, byteArrayOf()))
        }

        return requestBuilder.build()
    }

    private fun<T> parseResponse(call: Call, responseClass: Class<T>): ApiResponse<T> {

        val response = call.execute()
        var result: ApiResponse<T>? = null
        // await in the finally block waits for one of the two callbacks, so handleResponse must
        // invoke one of them even when it throws.
        val latch = CountDownLatch(1)
        val responseHandler = object : ResponseHandler(business){
            override fun onSuccess(jstr: String) {
                try {
                    // For String the raw body is wrapped with the success code, not parsed.
                    if(responseClass == String::class.java){
                        result = ApiResponse("A00000", "", jstr as T)
                    } else {
                        // The parameterized type lets Gson decode data as responseClass rather
                        // than a generic map.
                        val type = ParameterizedTypeImpl(ApiResponse::class.java, arrayOf<Type>(responseClass))
                        result = Gson().fromJson<ApiResponse<T>>(jstr, type)
                    }
                } finally {
                    latch.countDown()
                }
            }

            override fun onFailure(msg: String) {
                // The failure message is stored as the code, so isSuccess is false unless that
                // message equals A00000.
                result = ApiResponse(msg, "", null)
                latch.countDown()
            }
        }
        try {
            responseHandler.handleResponse(response)
        } finally {
            latch.await()
        }
        // Code B00001 covers a result never assigned, e.g. Gson returning null for an empty body.
        return result ?: ApiResponse("B00001", "unknown", null)
    }

    /**
     * 计算重传的延时时间
     * @param e RepoException 请求异常情况
     * @param attempt Int 当前尝试次数，首次执行为1
     * @param retryPolicy RetryPolicy
     * @return Long
     */
    private fun computeRetryDelay(e: RepoException, attempt: Int, retryPolicy: RetryPolicy): Long {
        // attempt 1 maps to index 0; with maxRetries 3, attempts 1 to 3 may get a delay and
        // attempt 4 returns 0.
        val retryIndex = attempt - 1

        val maxRetries = retryPolicy.maxRetries
        if (retryIndex >= maxRetries) return 0
        val delay = retryPolicy.delay(e, retryIndex)
        // A policy delay of 0 or less also ends retrying in send.
        return min(delay, retryPolicy.maxDelay)
    }

    fun <T> send(responseVariantTypeClass: Class<T>, progressListener: ProgressListener? = null): ApiResponse<T> {
        var attempt = 1 // expect request is default `execute`, thus the begin index is 1

        while (true) {
            val repoException: RepoException
            try {
                val request = buildRequest(progressListener, requestOptions.content)
                // create must have run first, since httpClient is only set there.
                val call = httpClient!!.newCall(request)
                return parseResponse(call, responseVariantTypeClass)
            } catch (e: RepoException) {
                repoException = e
            } catch (e: Exception) {
                // Any other exception, such as an IOException from execute, is wrapped so all
                // failures share the retry path.
                repoException = RepoException("Unable to execute HTTP request, ${e.localizedMessage}", e)
            }

            val delay = computeRetryDelay(repoException, attempt, config.retryPolicy)
            if (delay <= 0L)
                throw repoException

            try {
                Thread.sleep(delay)
            } catch (e: InterruptedException) {
                throw RepoException("Delay interrupted", e)
            }
            // Rewinding lets the retried body reread the stream from the start; any other stream
            // is reused at its current position.
            if(requestOptions.content is ResettableStream) {
                (requestOptions.content as ResettableStream).rewind()
            }
            ++attempt
        }


    }


}
