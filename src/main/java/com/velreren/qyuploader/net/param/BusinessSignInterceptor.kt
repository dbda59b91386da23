/*
 * Signs each request for one business by appending common query parameters and a token entry from
 * UploadEnvManager, then a sign hash, and tagging the request with an e_id sequence number.
 * intercept runs buildCommonParams, then appendParams, then buildSign on the already-extended URL.
 * The signature therefore covers the common parameters but never the sign parameter itself.
 */
package com.velreren.qyuploader.net.param

import android.os.Build
import android.os.Bundle
import com.velreren.upload.config.UploadEnvManager
import com.velreren.logger.HashUtils
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

class BusinessSignInterceptor(private val business: String) : Interceptor {

    companion object InterceptorCompanion {

        // 自增序号，作为 e_id 请求头
        private val requestCounter = AtomicInteger(0)

    }

    private fun appendParams(url: HttpUrl, params: Bundle): HttpUrl {
        val builder = url.newBuilder()
        // Keys follow whatever order the Bundle's key set yields. addQueryParameter appends rather
        // than replaces, so a name already in the URL appears twice, and queryParameter later
        // returns the first value. A null value becomes an empty string.
        params.keySet().forEach {
            builder.addQueryParameter(it, params.get(it)?.toString() ?: "")
        }
        return builder.build()
    }

    private fun buildCommonParams(business: String): Bundle {
        return Bundle().apply {
            putString("ptid", UploadEnvManager.getAppId())
            putString("qyid", UploadEnvManager.qyId)
            putString("dfp", UploadEnvManager.getDfp())
            putString("agenttype", UploadEnvManager.getAppSecret())
            putString("phone_type", "android")
            putString("phone_version", Build.MODEL)
            putString(
                "app_version",
                UploadEnvManager.getModuleKey(business)
            )
            putString("sdk_version", "4.2.12")
            putString("ts", System.currentTimeMillis().toString())
            putString("app_key", UploadEnvManager.resolveBusiness(business))
        }
    }

    private fun buildSign(method: String, url: HttpUrl): String {
        val parameters: MutableMap<String, String> = LinkedHashMap()
        parameters["method"] = method.toUpperCase()
        parameters["uri"] = url.pathSegments().joinToString(
            prefix = "/",
            separator = "/"
        )
        // For GET, the signed map holds method, uri and then every query parameter in URL order,
        // one entry per name. Other methods sign only method, uri, app_key and ts, so the body
        // plays no part.
        if (method.equals("GET", ignoreCase = true)) {
            val iterator: Iterator<String> =
                url.queryParameterNames().iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                parameters[key] = url.queryParameter(key) ?: ""
            }
        } else { //非 GET 请求只保留 app_key 与 ts
            parameters["app_key"] = url.queryParameter("app_key") ?: ""
            parameters["ts"] = url.queryParameter("ts") ?: ""
        }
        val signBuilder = StringBuilder()
        // The result reads like method=POST&uri=/a/b&app_key=k&ts=1 followed by & and the business
        // secret, and this whole string goes to HashUtils.hash.
        signBuilder.append(
            parameters.keys //使用key到map中取回value做拼接；
                .toList()
                .joinToString("&") { "$it=${parameters[it]}" }
        ).append("&").append(UploadEnvManager.getSecretForBusiness(business))
        return HashUtils.hash(signBuilder.toString())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        //添加公共参数
        val commonParams = buildCommonParams(business)
        // This entry is put after the common set, so if getTokenKey returns one of those names,
        // its value replaces the earlier one.
        commonParams.putString(UploadEnvManager.getTokenKey(business), UploadEnvManager.getModuleName(business))
        var url = appendParams(request.url(), commonParams)

        //添加 sign 参数
        url = url.newBuilder().apply {
            addQueryParameter("sign", buildSign(request.method(), url))
        }.build()

        //重新构建request
        val builder = request.newBuilder()
            .method(request.method(), request.body())
            .addHeader("e_id", requestCounter.incrementAndGet().toString())
            .url(url)

        return chain.proceed(builder.build())
    }
}
