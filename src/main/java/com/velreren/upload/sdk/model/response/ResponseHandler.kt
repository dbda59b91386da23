/*
 * Turns an OkHttp response into exactly one callback on the subclass. onFailure is called for an
 * HTTP error, a missing body, or a body whose JSON code is not the success code. onSuccess
 * receives the raw body text otherwise. The business string given at construction tags every log
 * line, together with the shared QichuanRepo tag. Each path logs the status line or the body
 * before calling back.
 */
package com.velreren.upload.sdk.model.response

import com.velreren.logger.FileLogger
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

abstract class ResponseHandler constructor(private val business: String) {

    companion object {
        private const val TAG = "QichuanRepo"
    }

    abstract fun onSuccess(response: String)
    abstract fun onFailure(failure: String)

    /**
     * Only the exact, case-sensitive code A00000 counts as success.
     */
    private fun isSuccessCode(code: String): Boolean {
        return code == "A00000"
    }

    fun handleResponse(response: Response) {
        // The body, if present, is closed here because this path never reads it.
        if (!response.isSuccessful || response.body() == null) {
            FileLogger.logInfo(
                business, TAG,
                "<-- ${response.code()}${if (!response.message().isNullOrEmpty()) " ${response.message()}" else ""} ${response.request()?.url()}"
            )
            FileLogger.logInfo(
                business, TAG,
                "HTTP Response: ${response.message() ?: "Absent Response"}"
            )
            response.body()?.close()
            onFailure(response.message() ?: "Absent Response")
            return
        }
        // string() reads the whole body and closes it, so the text is kept in str for both parsing
        // and the callbacks.
        val str = response.body()!!.string()
        // optString gives an empty string when "code" is absent, which counts as failure. A body
        // that is not a JSON object also gives an empty code.
        val code = try {
            JSONObject(str).optString("code")
        } catch (e: JSONException) {
            ""
        }
        if (!isSuccessCode(code)) {
            FileLogger.logInfo(
                business, TAG,
                "<-- ${response.code()}${if (response.message().isNotEmpty()) " ${response.message()}" else ""} ${response.request().url()}"
            )
            FileLogger.logInfo(business, TAG, "QichuanResponse: $str")
            // The code passed to onFailure may be empty when the body had no code or was not a
            // JSON object.
            onFailure(code.toString())
        } else {
            FileLogger.logInfo(business, TAG, "QichuanResponse: $str")
            onSuccess(str)
        }
    }
}
