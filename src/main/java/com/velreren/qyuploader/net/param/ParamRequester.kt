/*
 * Sends three upload-auth calls against the Bifrost base URL: get upload parameters, post user
 * metadata and report finish. Each call builds a JSON POST body with a new Gson, logs it through
 * FileLogger and runs it synchronously on this instance's OkHttpClient. BusinessSignInterceptor
 * then adds the common parameters and sign to every call. Callers get the raw Response and must
 * close it, and errors from execute propagate.
 */
package com.velreren.qyuploader.net.param

import com.google.gson.Gson
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.UploadLocation
import com.velreren.qyuploader.net.model.UserMetaParam
import com.velreren.upload.config.BifrostUrlConfig
import com.velreren.upload.config.UploadEnvManager
import com.velreren.logger.FileLogger
import com.velreren.logger.HttpUrls
import com.velreren.logger.UrlBuilder
import com.velreren.uploader.http.MediaTypes
import com.velreren.net.interceptor.RequestIdInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Instances come only from create. Each one keeps its business name and builds its own client on
 * first use.
 */
class ParamRequester private constructor(private val business: String){

    companion object ParamRequesterFactory {
        fun create(business: String) = ParamRequester(business)
    }

    @Throws(Exception::class)
    fun requestUploadParams(
        objectId: String?,
        fileId: String?,
        location: UploadLocation,
        fileSize: Long,
        fallback: String?,
        token: String?
    ): Response {

        // A null objectId, fileId, fallback or token is left out. oss_type repeats once per
        // supported code, so codes 0 and 4 give oss_type=0&oss_type=4.
        val list = mutableListOf<Pair<String, String>>()

        objectId?.run { list.add("object_id" to this) }
        fileId?.run { list.add("file_id" to this) }
        list.add("file_size" to "$fileSize")
        list.add("file_type" to "mp4")
        fallback?.run { list.add("fallback" to this) }
        token?.run { list.add("token" to this) }
        UploadEnvManager.getSupportedCodes().forEach {
            list.add("oss_type" to "$it")
        }

        val url = BifrostUrlConfig.getBifrostUrl() + "/v1/upload/auth/get_upload_params"

        val paramForUrl = UrlBuilder.buildUrlWithList(url, list)
        val finalRequest: Request = HttpUrls.buildPostRequest(
            paramForUrl, null,
            RequestBody.create(MediaTypes.applicationJson, Gson().toJson(location))
        )
        FileLogger.logRequest(business, "ParamRequester", finalRequest)

        // execute blocks until a response arrives or a timeout fires, so on Android this cannot
        // run on the main thread.
        return okHttpClient.newCall(finalRequest).execute()
    }

    @Throws(Exception::class)
    fun requestUserMeta(
        userMetaParam: UserMetaParam
    ): Response {
        val request: Request = HttpUrls.buildPostRequest(
            BifrostUrlConfig.getBifrostUrl() + "/v1/upload/auth/upload_user_meta", null,
            RequestBody.create(MediaTypes.applicationJson, Gson().toJson(userMetaParam))
        )

        FileLogger.logRequest(business, "ParamRequester",request)
        return okHttpClient.newCall(request).execute()
    }


    @Throws(Exception::class)
    fun requestFinish(
        fileId: String,
        hybridCloudFinishInfo: HybridCloudFinishInfo
    ): Response {

        val params = mutableListOf<Pair<String, String>>()
        params.add(
            "file_id" to fileId
        )

        val url = BifrostUrlConfig.getBifrostUrl() + "/v1/upload/auth/finish"

        // file_id travels in the URL and the finish info in the body. Because this is a POST, the
        // sign covers only method, path, app_key and ts.
        val paramForUrl = UrlBuilder.buildUrlWithList(url, params)
        val request: Request =
            HttpUrls.buildPostRequest(paramForUrl, null, RequestBody.create(MediaTypes.applicationJson, Gson().toJson(hybridCloudFinishInfo)))
        FileLogger.logRequest(business, "ParamRequester",request)

        return okHttpClient.newCall(request).execute()
    }

    /**
     * Application interceptors run in the order added, so RequestIdInterceptor sees the request
     * before the business parameters and sign are appended.
     */
    private val okHttpClient : OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(RequestIdInterceptor())
            //请求也需要做拦截
            .addInterceptor(BusinessSignInterceptor(business))
            .build()
    }
}
