/*
 * Calls the parameter service through ParamRequester and turns each OkHttp Response into an
 * ApiResponse subtype. parseResponse checks the HTTP status and then the JSON "code" field, and
 * normalizeSafely rebuilds any other code as a ResponseFailure. For typed calls, the "data" string
 * is then parsed into its model class with Gson. requestUploadParams and setUserMeta turn any
 * exception into a ResponseError, while finishHybridCloudUpload has no outer catch, so its request
 * and parse exceptions propagate.
 */
package com.velreren.upload3

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.HybridCloudFinishResponse
import com.velreren.qyuploader.net.model.SecureVerificationInfo
import com.velreren.qyuploader.net.model.UploadLocation
import com.velreren.qyuploader.net.model.UploadParams
import com.velreren.qyuploader.net.model.UserMetaParam
import com.velreren.qyuploader.net.param.ApiResponse
import com.velreren.qyuploader.net.param.ParamRequester
import com.velreren.qyuploader.net.param.ResponseError
import com.velreren.qyuploader.net.param.ResponseFailure
import com.velreren.qyuploader.net.param.ResponseSuccess
import com.velreren.logger.FileLogger
import okhttp3.Response
import org.json.JSONObject

internal object ParamRepository {
    private fun <T> wrapError(e: Throwable): ApiResponse<T> {
        return ResponseError(e)
    }

    /**
     * The body is read once as a string and parsed with JSONObject. Content that is not JSON
     * throws here and is not turned into a failure. With code "A00000" the data is kept as a raw
     * string for later Gson parsing. With "B00007" the data string is passed into ResponseFailure.
     * Any other code yields a ResponseFailure carrying the code and the "msg" field.
     */
    private fun <T> parseResponse(response: Response, business: String): ApiResponse<T> {
        if (response.isSuccessful && response.body() != null) {
            // successful HTTP response with a body
            val content = response.body()!!.string()
            val json = JSONObject(content)
            val status = json.optString("code", "")
            if (status.isNotEmpty() && status == "A00000") {
                FileLogger.logInfo(business, "ParamRepo", "ParamResponse: $content")
                val message = json.optString("msg")
                val data = json.optString("data")
                return ApiResponse(status, message, data)
            }
            if (status.isNotEmpty() && status == "B00007") {
                FileLogger.logInfo(business, "ParamRepo", "ParamResponse: $content")
                val data = json.optString("data")
                return ResponseFailure(status, data)
            }

            // unexpected business code
            FileLogger.logError(business, "ParamRepo", "<-- ${response.code()}${if (response.message().isEmpty()) "" else " " + response.message()} ${response.request().url()}")
            FileLogger.logError(business, "ParamRepo", "ParamResponse: $content")
            return ResponseFailure(status, json.optString("msg") ?: "")
        }
        // On a failed HTTP status or a missing body, the body is closed and the HTTP status code
        // becomes the failure code, for example "500".
        FileLogger.logInfo(business, "ParamRepo", "<-- ${response.code()}${if (response.message().isNullOrEmpty()) "" else " " + response.message()} ${response.request()?.url()}")
        FileLogger.logInfo(business, "ParamRepo", "HTTP Response: ${response.message() ?: "Absent Response"}")
        response.body()?.close()
        return ResponseFailure(response.code().toString(), response.message() ?: "Absent Response")
    }

    /**
     * "A00000" and "B00007" responses pass through unchanged. Every other code is rebuilt as a
     * ResponseFailure that keeps its code and message.
     */
    private fun <T> normalizeResult(response: ApiResponse<out T>): ApiResponse<T> {
        return when (response.code) {
            "A00000" -> response as ApiResponse<T>
            "B00007" -> response as ApiResponse<T>
            else -> ResponseFailure(response.code, response.message ?: "")
        }
    }

    private fun <T> normalizeSafely(response: ApiResponse<out T>): ApiResponse<T> {
        return try {
            normalizeResult(response)
        } catch (e: Exception) {
            wrapError(e)
        }
    }

    fun finishHybridCloudUpload(business: String, fileId: String, hybridCloudFinishInfo: HybridCloudFinishInfo): ApiResponse<HybridCloudFinishResponse> {
        var finishResponse = ParamRequester.create(business).requestFinish(fileId, hybridCloudFinishInfo)
        val response = normalizeSafely<HybridCloudFinishResponse>(parseResponse(finishResponse, business))
        // A "B00007" reply is already a ResponseFailure from parseResponse, so it returns here as
        // well.
        if (response is ResponseFailure || response is ResponseError) {
            return response
        }
        // Empty data yields a null payload, which fails the type check below, so the untyped
        // response is returned. Gson errors on malformed data are not caught in this method.
        val typedResponse = if (response.data.isNullOrEmpty()) {
            ResponseSuccess<Any>(response.message ?: "", null)
        } else {
            val typeToken = object : TypeToken<HybridCloudFinishResponse>() {}.type
            val info = Gson().fromJson<Any>(response.data, typeToken)
            ResponseSuccess(response.message ?: "", info)
        }
        // The response is returned as a typed success only when Gson produced a
        // HybridCloudFinishResponse.
        return if (typedResponse.successData is HybridCloudFinishResponse) {
            typedResponse as ApiResponse<HybridCloudFinishResponse>
        } else {
            response
        }
    }

    /**
     * Follows the same parse-then-type path as finishHybridCloudUpload. Here any exception,
     * including JSON or Gson errors, is printed and returned as a ResponseError.
     */
    fun requestUploadParams(business: String, location: UploadLocation, objectId: String?, fileId: String?, fileSize: Long, info: SecureVerificationInfo?): ApiResponse<UploadParams> {
        try {
            val paramsResponse = ParamRequester.create(business).requestUploadParams(objectId, fileId, location, fileSize, info?.fallback, info?.token)
            val response = normalizeSafely<UploadParams>(parseResponse(paramsResponse, business))
            if (response is ResponseFailure || response is ResponseError) {
                return response
            }
            val typedResponse = if (response.data.isNullOrEmpty()) {
                ResponseSuccess<Any>(response.message ?: "", null)
            } else {
                val typeToken = object : TypeToken<UploadParams>() {}.type
                val info = Gson().fromJson<Any>(response.data, typeToken)
                ResponseSuccess(response.message ?: "", info)
            }
            return if (typedResponse.successData is UploadParams) {
                typedResponse as ApiResponse<UploadParams>
            } else {
                response
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return wrapError(e)
        }
    }

    /**
     * No data is parsed, so the caller gets the normalized response itself, or a ResponseError
     * when something throws.
     */
    fun setUserMeta(business: String, meta: UserMetaParam): ApiResponse<Unit> {
        try {
            return normalizeSafely(parseResponse(ParamRequester.create(business).requestUserMeta(meta), business))
        } catch (e: Exception) {
            e.printStackTrace()
            return wrapError(e)
        }
    }
}
