/*
 * Runs HTTP calls for subclasses on one OkHttp client per requester and turns OkHttp's callback
 * API into suspending calls. awaitResponse enqueues a request, and ResumeCallback resumes the
 * caller with the response only when its status is in the success range. Otherwise it closes the
 * response and resumes with the error. Debug flags read at construction decide which interceptors
 * the client carries and whether HTTPS is used. Subclasses supply the host and build parameter
 * maps with sortedParams and putWhenAbsent.
 */
package data.remote.requester

import app.device.error
import app.device.warn
import app.http.logging.LoggingInterceptor
import app.http.logging.TraceInterceptor
import com.iqiyi.muses.base.MusesInfoHolder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.SortedMap
import java.util.TreeMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

abstract class BaseRequester {

    /**
     * Built once per instance, so later changes to the debug flags do not change the interceptors
     * of an existing requester.
     */
    private val client = OkHttpClient.Builder()
        .apply {
            if (MusesInfoHolder.isDebug) {
                // Logging goes through RequestLogger to the device log under HTTP_TAG.
                addInterceptor(LoggingInterceptor(RequestLogger()).apply {
                    level = LoggingInterceptor.LogLevel.BASIC
                })
            }
            if (MusesInfoHolder.isDebugMode) {
                addInterceptor(TraceInterceptor())
            }
        }
        .build()

    // HTTPS is used unless the configuration switches it off
    private val useHttps = !MusesInfoHolder.isDebug

    abstract val host: String

    /**
     * MusesRequester reads this when it picks the URL scheme; subclasses may override it.
     */
    protected open fun isHttpsEnabled(): Boolean {
        return useHttps
    }

    protected suspend fun awaitResponse(request: Request): Response {
        // The caller suspends until ResumeCallback resumes it from OkHttp's callback thread, with
        // either the response or the error.
        return suspendCoroutine { continuation ->
            client.newCall(request).enqueue(ResumeCallback(continuation, this, request))
        }
    }

    private fun ensureSuccessful(response: Response) {
        val code = response.code()
        // isSuccessful covers codes 200 to 299; a 404, for example, raises IllegalStateException
        // with the message "HTTP code: 404".
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP code: $code")
        }
    }

    protected fun sortedParams(vararg pairs: Pair<String, Any?>): SortedMap<String, String> {
        // Null values become empty strings, and on a duplicate key the later pair wins; the
        // TreeMap keeps keys in natural string order.
        return pairs.map { it.first to (it.second?.toString() ?: "") }
            .toMap(TreeMap())
    }

    protected fun putWhenAbsent(map: MutableMap<String, String>, name: String, value: String) {
        // Keeps any value the caller already set, so parameters put in first take precedence over
        // defaults added later.
        if (!map.containsKey(name)) {
            map[name] = value
        }
    }

    private class ResumeCallback(
        private val continuation: Continuation<Response>,
        private val requester: BaseRequester,
        private val request: Request
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                requester.ensureSuccessful(response)
                continuation.resume(response)
            } catch (e: Throwable) {
                // The response is closed only on this path; on success it goes to the caller,
                // which reads its body.
                response.close()
                continuation.resumeWithException(e)
            }
        }
    }

    private class RequestLogger : LoggingInterceptor.Logger {

        override fun logMessage(reqId: String, message: String) {
            warn(HTTP_TAG, "[$reqId] $message")
        }

        override fun logError(reqId: String, message: String, tr: Throwable) {
            error(HTTP_TAG, "[$reqId] $message", tr)
        }
    }

    companion object {
        private const val HTTP_TAG = "HttpRequester"
    }
}
