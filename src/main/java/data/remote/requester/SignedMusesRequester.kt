/*
 * Adds a set of common parameters and an MD5 signature to each request before it is sent, and
 * picks the host by environment. appendCommonParams collects form body fields if there are any,
 * and addCommonParams fills in missing defaults. signParams then hashes the result together with
 * the path and those fields. Environment and build mode are getters that re-read MusesInfoHolder
 * on every access, so host and muses_env follow the flags at call time.
 */
package data.remote.requester

import android.os.Build
import app.device.HardwareInfo
import app.device.md5OfString
import app.model.resource.RequestBodyBuilder
import com.iqiyi.muses.base.MusesInfoHolder
import okhttp3.FormBody
import org.velreren.context.QyContext
import java.security.NoSuchAlgorithmException
import java.util.SortedMap

open class SignedMusesRequester protected constructor() : MusesRequester() {

    /**
     * Uses the production host only when privacy is allowed; otherwise it uses the test host.
     */
    private val environment: Environment
        get() = Environment.PROD.takeIf { MusesInfoHolder.isPrivacyAllowed }
            ?: Environment.TEST

    private val buildMode: BuildMode
        get() = BuildMode.DEBUG.takeIf { MusesInfoHolder.isDebug }
            ?: BuildMode.RELEASE

    // MD5 over the sorted "key=value&" pairs (plus uri and form fields), followed by the signing suffix
    @Throws(NoSuchAlgorithmException::class)
    private fun signParams(
        params: SortedMap<String, String>,
        path: String,
        extra: Map<String, String>?,
    ): String {
        // toSortedMap makes a copy, so uri and the form fields enter the signature but not the
        // query string.
        val paramsWithUri = params.toSortedMap().apply {
            // A path such as "material/x" is signed as "/material/x".
            put("uri", path.takeIf { it.startsWith("/") } ?: "/$path")
            if (extra != null) {
                // A form field with the same name as a query parameter replaces that parameter in
                // the signed text.
                putAll(extra)
            }
        }
        // Each pair is written as "key=value&" in key order, and romVersion is appended once at
        // the end. For {a=1, b=2} and path "p", the text is "a=1&b=2&uri=/p&" followed by that
        // suffix.
        val joined = paramsWithUri.toList().joinToString(
            separator = "",
            postfix = MusesInfoHolder.romVersion,
            transform = { "${it.first}=${it.second}&" },
        )
        return joined.md5OfString()
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun addCommonParams(
        params: SortedMap<String, String>,
        path: String,
        method: String,
        extra: Map<String, String>?,
    ) {
        // Each default is set only if absent, so a caller's value for the same key is kept, such
        // as the phone_model that KitSearchRequester sets from DeviceInfo.
        putWhenAbsent(params, "method", method)
        putWhenAbsent(params, "business_code", "Muses_SDK")
        putWhenAbsent(params, "agent", "1")
        putWhenAbsent(params, "agent_version", MusesInfoHolder.agentVersion)
        putWhenAbsent(params, "muses_env", buildMode.value.toString())
        putWhenAbsent(params, "source", MusesInfoHolder.source)
        putWhenAbsent(params, "sdk_version", "2.12.5.2")
        // The timestamp is in epoch milliseconds and is added before signing, so the signature
        // covers it.
        putWhenAbsent(params, "timestamp", System.currentTimeMillis().toString())
        putWhenAbsent(params, "phone_model", Build.MODEL)
        putWhenAbsent(params, "cpu", HardwareInfo.getHardware())
        putWhenAbsent(params, "os_version", Build.VERSION.SDK_INT.toString())
        putWhenAbsent(params, "qyid", QyContext.getQiyiId(QyContext.getAppContext()))
        // sign is added last because signParams reads the map as it stands, and any parameter
        // added after it would fall outside the signature. A sign the caller already set is kept
        // unchanged.
        putWhenAbsent(params, "sign", signParams(params, path, extra))
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun appendCommonParams(
        params: SortedMap<String, String>,
        path: String,
        method: String,
        bodyBuilder: RequestBodyBuilder?,
    ) {
        // Only FormBody fields are signed; other body types, a missing builder and a missing body
        // all give null.
        val extraParams = bodyBuilder?.body?.let { body ->
            if (body is FormBody) {
                mutableMapOf<String, String>().apply {
                    repeat(body.size()) { put(body.name(it), body.value(it)) }
                }
            } else null
        }
        // An empty form gives null, so a form with no fields signs the same as no body.
        addCommonParams(params, path, method, extraParams.takeIf { it?.isNotEmpty() == true })
    }

    override val host: String
        get() = environment.host

    /**
     * value is sent as muses_env: 1 in debug, 2 in release.
     */
    private enum class BuildMode(val value: Int) {
        DEBUG(1),
        RELEASE(2)
    }

    private enum class Environment(val host: String) {
        TEST("staging-api.example"),
        PROD("api.example"),
    }
}
