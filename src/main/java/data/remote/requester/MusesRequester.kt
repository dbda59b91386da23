/*
 * Turns a path and a sorted parameter map into a URL, performs the call through BaseRequester and
 * decodes the JSON envelope into ApiResultData. In callSuspend the flow is buildUrl, then
 * awaitResponse, then toMusesResponse, whose result passes through checkSuccess with isA00000 as
 * its test. appendCommonParams does nothing here and is overridden by subclasses. Callers run it
 * on the params before callSuspend, as KitSearchRequester does.
 */
package data.remote.requester

import app.model.resource.ApiResultData
import app.model.resource.RequestBodyBuilder
import app.model.resource.checkSuccess
import app.model.resource.isA00000
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.lang.reflect.Type
import java.security.NoSuchAlgorithmException
import java.util.SortedMap

abstract class MusesRequester protected constructor() : BaseRequester(), CoroutineScope {

    /**
     * CoroutineScope(...) adds a Job when the context has none, so each requester gets its own Job
     * on the Default dispatcher.
     */
    override val coroutineContext = CoroutineScope(Dispatchers.Default).coroutineContext

    protected val gson = Gson()

    private fun buildUrl(path: String, params: SortedMap<String, String>): HttpUrl {
        // The system property BASE_URL_PROPERTY, when set, replaces every Muses host (e.g. with a
        // replacement on this machine).
        val base = System.getProperty(BASE_URL_PROPERTY)?.let { HttpUrl.parse(it) }
        return HttpUrl.Builder()
            .scheme(base?.scheme() ?: if (isHttpsEnabled()) "https" else "http")
            .host(base?.host() ?: host)
            .apply { base?.let { port(it.port()) } }
            .addPathSegments(path.trimStart('/'))
            .apply {
                // Parameters enter the query in the map's sorted key order, each encoded by
                // addQueryParameter.
                for ((key, value) in params) {
                    addQueryParameter(key, value)
                }
            }
            .build()
    }

    protected suspend fun <T> callSuspend(
        type: Type,
        path: String,
        method: String,
        params: SortedMap<String, String>,
        body: RequestBody?,
    ): ApiResultData<T> {
        val url = buildUrl(path, params)
        val request = Request.Builder()
            .url(url)
            .method(method, body)
            .build()
        val response = awaitResponse(request)
        return toMusesResponse<T>(response, type).checkSuccess { it.isA00000() }
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> toMusesResponse(response: Response, type: Type): ApiResultData<T> {
        // string() reads the whole body and closes it; a null body raises IllegalStateException
        // via error, and a body that is not JSON throws JSONException.
        val json = response.body()?.string()?.let(::JSONObject) ?: error("body is null")
        // optString yields an empty string when code or msg is missing.
        val code = json.optString("code")
        val msg = json.optString("msg")
        // Asking for JSONObject returns the whole envelope as the data, not just its data field.
        return if (type == JsonObjectTypeToken().type) {
            ApiResultData(code, msg, json as T)
        } else {
            // json["data"] throws JSONException when data is absent; the value is turned back into
            // text so Gson can parse it into the requested type.
            val dataJson = json["data"].toString()
            ApiResultData(code, msg, gson.fromJson(dataJson, type))
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    protected open fun appendCommonParams(
        params: SortedMap<String, String>,
        path: String,
        method: String,
        bodyBuilder: RequestBodyBuilder? = null,
    ) {
        // default: nothing
    }

    private class JsonObjectTypeToken : TypeToken<JSONObject>()

    companion object {
        const val BASE_URL_PROPERTY = "muses.base.url"
    }

}
