/*
 * Converts multipart-upload data to and from JSON. toPartsJson builds the body that lists finished
 * parts. parseStream reads a whole response stream, closes it and hands the text to fillResponse,
 * which picks the caller's response subtype, parses the text with Gson into a new object of that
 * type and copies chosen fields back. parseOssFailure turns an error body into an OssFailure, or
 * null when the body is empty.
 */
package com.velreren.logger

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.qyuploader.net.model.ListBucketResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.OssFailure
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.sdk.core.ResponseBase
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

internal object MultipartResponseParser {


    /**
     * 转换为完成预上传的分片数json
     *
     * @param partETags 已完成的分片数集合
     */
    fun toPartsJson(partETags: MutableList<PartETag>): String {
        // JSONObject.put returns the same object, so each array element carries both keys: [("e1",
        // 1)] gives {"parts":[{"eTag":"e1","partNumber":1}]} (key order not fixed), and an empty
        // list gives {"parts":[]}.
        val array = JSONArray()
        val obj = JSONObject()
        for (part in partETags) {
            val tmp = JSONObject()
            tmp.put("eTag", part.eTag)
            array.put(tmp.put("partNumber", part.partNumber))
        }
        obj.put("parts", array)
        return obj.toString()
    }


    @Throws(IOException::class)
    fun parseStream(data: InputStream?, response: ResponseBase) {
        val buffer = StringBuffer()
        // A null stream leaves the response unchanged; newlines are dropped while reading, which
        // JSON between tokens does not depend on.
        data?.let {
            val reader = BufferedReader(InputStreamReader(data))
            var line: String?
            while (reader.readLine().also {
                        line = it
                    } != null) {
                buffer.append(line)
            }
            // The stream is closed before parsing, so a parse failure in fillResponse does not
            // leave it open.
            data.close()
            fillResponse(
                    str = buffer.toString(),
                    response = response
            )
        }
    }

    /**
     * 解析oss异常
     *
     * @param content 异常流
     * @return oss异常
     */
    @Throws(IOException::class)
    fun parseOssFailure(content: InputStream): OssFailure? {
        val reader = BufferedReader(InputStreamReader(content))
        var line: String?
        val buffer = StringBuffer()
        while (reader.readLine().also { line = it } != null) {
            buffer.append(line)
        }
        // An empty body gives null; malformed JSON makes Gson throw instead.
        return if (buffer.isEmpty()) {
            null
        } else Gson().fromJson<OssFailure>(
                buffer.toString(), object : TypeToken<OssFailure>() {}.type)
    }

    /**
     * 填充回复实体
     *
     * @param str      响应体
     * @param response 回复实体
     */
    fun fillResponse(str: String, response: ResponseBase) {
        // Only these four subtypes are filled, and any other ResponseBase is left untouched. Only
        // the copied fields reach the caller, e.g. just uploadId for an initiate response.
        when (response) {
            is InitiateMultipartUploadResponse -> {
                val upload: InitiateMultipartUploadResponse = Gson().fromJson<InitiateMultipartUploadResponse>(
                        str, object : TypeToken<InitiateMultipartUploadResponse>() {}.type
                )
                response.uploadId = upload.uploadId
            }
            is CompleteMultipartUploadResponse -> {
                val complete: CompleteMultipartUploadResponse = Gson().fromJson<CompleteMultipartUploadResponse>(
                        str, object : TypeToken<CompleteMultipartUploadResponse>() {}.type
                )
                response.bucketName = complete.bucketName
                response.location = complete.location
            }
            is ListPartsResponse -> {
                val listParts: ListPartsResponse = Gson().fromJson<ListPartsResponse>(
                        str, object : TypeToken<ListPartsResponse>() {}.type
                )
                response.parts = listParts.parts
            }
            is ListBucketResponse -> {
                val listBucketResponse: ListBucketResponse = Gson().fromJson<ListBucketResponse>(
                        str, object : TypeToken<ListBucketResponse>() {}.type
                )
                response.contents = listBucketResponse.contents
            }
        }
    }

}
