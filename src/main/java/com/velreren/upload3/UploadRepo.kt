/*
 * Builds InternalRequest objects for the upload service and sends them through Uploader. It covers
 * a one-shot upload of a whole file or byte array, and the request, per-part and finish calls of a
 * multipart upload. Every call goes through buildRequest, which turns a host from BifrostUrlConfig
 * or the config into a URI, attaches the string parameters, and sets Content-Length plus an
 * optional Content-Type. QichuanConfiguration supplies the token, file id, region and protocol,
 * and each !! read throws if the field that call needs is null.
 */
package com.velreren.upload3

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velreren.logger.FileHasher
import com.velreren.logger.FileLogger
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.MimeTypes
import com.velreren.sdk.core.ResettableStream
import com.velreren.upload.config.BifrostUrlConfig
import com.velreren.upload.model.ApiResponse
import com.velreren.upload.model.MultiUploadParams
import com.velreren.upload.model.MultiUploadPartResponse
import com.velreren.upload.model.PutSmallObjectResponse
import com.velreren.upload.model.Uploader
import com.velreren.upload.sdk.model.config.QichuanConfiguration
import com.velreren.upload.sdk.model.exception.RepoException
import com.velreren.uploader.http.Md5DigestInputStream
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.MarkableStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import java.io.File
import java.io.InputStream
import java.net.URI

/**
 * Requests to the upload service: single uploads and multipart uploads.
 */
object UploadRepo {

    /**
     * fileLength becomes Content-Length exactly as given, and the calls that carry no body pass 0.
     * Content-Type is added only for a non-empty contentType, so uploadPart's requests carry none.
     */
    private fun buildRequest(fileLength: Long, params: Map<String, String>, host:String?, scheme: Scheme = Scheme.HTTPS, path:String?=null,contentType:String?=null): InternalRequest {
        val hostUrl = URI(buildUrl(scheme,host))
        return InternalRequest(HttpUrls.buildUri(hostUrl, path)).apply {
            params.forEach {
                putParameter(it.key, it.value)
            }
            putHeader("Content-Length", fileLength.toString())
            if (!contentType.isNullOrEmpty()){
                putHeader("Content-Type",contentType)
            }
        }
    }

    private fun buildUrl(scheme: Scheme,url: String?):String{
        return if (url.isNullOrEmpty() || url.indexOf("://") >= 0) url ?: "" else {
            "${scheme.toString().lowercase()}://$url"
        }
    }

    /**
     * Uses the default HTTPS scheme rather than config.protocol, and config.fileId must already be
     * set or the !! throws.
     */
    fun completeMultipartUpload(business: String, config: QichuanConfiguration):ApiResponse<Unit>{
        val params = HashMap<String, String>().apply {
            put("file_id", config.fileId!!)
        }
        FileLogger.logInfo(business, "QichuanRepo", "completeMultipartUpload")
        // Length 0 with a JSON content type: the only data sent is the file_id parameter.
        val request = buildRequest(0, params, BifrostUrlConfig.uploadUrl,path = "split_upload_finish",contentType = "application/json").apply {
            httpMethod = "POST"
        }
        return Uploader.create(business, request, config).send(Unit::class.java)
    }

    /**
     * Always declares mp4 and the given fileLength; like completeMultipartUpload, it uses HTTPS
     * regardless of config.protocol.
     */
    fun requestMultipartUpload(business: String, config: QichuanConfiguration, fileLength: Long): ApiResponse<MultiUploadParams> {
        val params = HashMap<String, String>().apply {
            put("access_token", config.accessToken!!)
            put("file_type", "mp4")
            put("file_size", fileLength.toString())
            put("yunpan_share_type", "external")
            put("yunpan_business_type", "video")
        }
        FileLogger.logInfo(business, "QichuanRepo", "multipartUploadRequest")
        val request = buildRequest(0, params, BifrostUrlConfig.uploadUrl,path = "split_upload_request",contentType = "application/json").apply {
            httpMethod = "POST"
        }
        return Uploader.create(business, request, config).send(MultiUploadParams::class.java)
    }

    fun uploadFile(business: String, config: QichuanConfiguration, file: File, businessType: String, callback: ProgressListener): ApiResponse<PutSmallObjectResponse> {
        // Loads the whole file into memory, so memory use grows with file size.
        val bytes = file.readBytes()
        val fileName = file.name
        // Takes everything after the last dot: clip.mp4 gives mp4, and a name with no dot is used
        // whole.
        val fileType = fileName.substringAfterLast(".")
        // The MD5 is computed from the file on its own, separately from the bytes read above.
        val md5 = FileHasher.md5(file)
        return uploadBytes(business,config, bytes, fileType, md5, businessType, callback)
    }

    fun uploadBytes(business: String, config: QichuanConfiguration, fileBytes: ByteArray, fileType: String,
                    md5: String, businessType: String, callback: ProgressListener): ApiResponse<PutSmallObjectResponse> {
        val params = HashMap<String, String>().apply {
            put("access_token", config.accessToken!!)
            put("file_type", fileType)
            put("file_md5", md5)
            put("share_type", "external")
            put("business_type", businessType)
        }

        FileLogger.logInfo(business, "QichuanRepo", "putObject, file length: ${fileBytes.size}")

        // Unlike the multipart calls, this goes to secUploadUrl using config.protocol.
        // Content-Length is the exact byte count, and the body is a resettable stream over the
        // array.
        val request = buildRequest(fileBytes.size.toLong(), params, BifrostUrlConfig.secUploadUrl,scheme = config.protocol,path = "common_upload",contentType = "application/octet-stream").apply {
            httpMethod = "POST"
            content = ResettableStream.fromBytes(fileBytes)
        }

        // Whatever computeTimeout returns for this size is capped at 30 before it is passed to
        // Uploader.
        val callTimeout = MimeTypes.computeTimeout(2, fileBytes.size).coerceAtMost(30)
        return Uploader.create(business, request, config, callTimeout.toLong()).send(PutSmallObjectResponse::class.java, callback)
    }

    /**
     * count is sent as Content-Length and range is sent as given, so the caller must keep both
     * consistent with the bytes inputStream yields for this part.
     */
    fun uploadPart(business: String, config: QichuanConfiguration, inputStream: InputStream, partNum: Int, count:Long,
                   range: String, callback: ProgressListener): MultiUploadPartResponse {
        val digestInput = Md5DigestInputStream(inputStream)
        // read the whole part through the digest stream to compute its MD5
        val md5Stream = MarkableStream(digestInput).apply {
            readBytes()
        }
        // The digest is complete only after the stream above has been read to the end, so these
        // two steps must stay in this order.
        val md5 = HashUtils.md5Hex(digestInput.getDigest())
        md5Stream.reset()

        val params = HashMap<String, String>().apply {
            put("file_id", config.fileId!!)
            put("range", range)
            put("range_md5", md5)
        }

        FileLogger.logInfo(business, "QichuanRepo", "uploadPart $partNum, host: ${config.region}， range: $range, range_md5: $md5")

        // count becomes Content-Length for this part. config.region must be non-null.
        val request = buildRequest(count, params, config.region!!,scheme = config.protocol).apply {
            content = MarkableStream(digestInput)
            httpMethod = "POST"
        }

        // The reply is taken as raw text and parsed here rather than by Uploader.
        val rspContent = Uploader.create(business, request, config).send(String::class.java, callback).data
        // A null reply, a reply Gson cannot parse, and one that parses to null (as empty text
        // does) all end in the RepoException below.
        return rspContent?.let {
            try {
                val type = object : TypeToken<MultiUploadPartResponse>(){}.getType()
                Gson().fromJson<MultiUploadPartResponse>(it, type)
            } catch (e: Throwable) {
                e.localizedMessage
                null
            }
        } ?: throw RepoException("upload part success, but no data is received from server")
    }
}
