/*
 * Wraps the Alibaba OSS object calls the uploader needs: a single-shot put, the multipart
 * initiate, part upload, part listing and completion steps, and presigned GET URLs. Each public
 * method fills a query-parameter map and logs through FileLogger. It then has buildRequest turn
 * config, bucket and key into an InternalRequest, attaches a body where one is sent, and sends it
 * through OssClient.create with executeWithRetry into a typed response. The multipart calls are
 * linked only by the uploadId and the PartETag list the caller carries between them. Failures
 * propagate, and only encoding errors and MD5 mismatches are raised here as UploadException.
 */
package com.velreren.upload3

import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.PutObjectResponse
import com.velreren.qyuploader.net.model.UploadPartResponse
import com.velreren.oss.client.OssClient
import com.velreren.upload.config2.ClientConfig
import com.velreren.upload.error.UploadException
import com.velreren.sdk.core.ResettableStream
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.MarkableStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.upload.sdk.xml.MultipartXmlCodec
import com.velreren.upload.ali.AliTargetBucket
import com.velreren.logger.FileLogger
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.MimeTypes
import okhttp3.internal.http.HttpMethod
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.util.Locale

/**
 * 阿里API调用封装
 * NOTE：不负责运行时异常处理，异常会直接往外抛出
 */
internal object AliRepo {
    /**
     * 构建请求
     * @param[config] 客户端配置
     * @param[targetBucket] 目标bucket信息
     * @param[objectKey] 目标对象key
     * @param[method] HTTP method [GET | POST | PUT | DELETE | HEAD | OPTIONS | TRACE | CONNECT]
     * @param[length] 内容长度
     * @param[parameters] 参数
     * @param[useSecurityToken] 是否认证
     */
    private fun buildRequest(
        config: ClientConfig, targetBucket: AliTargetBucket, objectKey: String, method: String,
        length: Long, parameters: HashMap<String, String>,
        contentMd5: String?,
        useSecurityToken: Boolean
    ): InternalRequest {
        // url
        val uri = java.net.URI(buildUrl(config.protocol, config.region, targetBucket.bucketName))
        // HttpUrls.buildUri joins the bucket host with objectKey, so the key becomes the request
        // path.
        val url = HttpUrls.buildUri(uri, objectKey)
        val request = InternalRequest(url)
        // Credentials are taken from config as they are; the token header below dereferences them
        // with !!, so null credentials throw NullPointerException whenever useSecurityToken is
        // true.
        request.credentials = config.credentials
        // method
        request.httpMethod = method
        // parameter
        for ((key, value) in parameters) {
            // Every entry of the caller's map becomes a request parameter; each public method
            // passes a fresh map, so nothing carries over between requests.
            request.putParameter(key, value)
        }
        // headers
        request.putHeader("Content-Type", contentMd5 ?: "")
        request.putHeader("User-Agent", config.prefix)
        // Token mode sends the session token; otherwise a Date header carries config.lastModified
        // as a decimal string, which is how generatePresignedUrl gets its expiry into the
        // signature.
        if (useSecurityToken) {
            request.putHeader("x-oss-security-token", config.credentials!!.sessionToken)
        } else {
            request.putHeader("Date", config.lastModified.toString())
        }
        // Under OkHttp's rules this is true for every method except GET and HEAD, the only two for
        // which permitsRequestBody is false.
        val isRequestEntity =
            HttpMethod.requiresRequestBody(method) || HttpMethod.permitsRequestBody(method)
        // Content-Length needs a positive length, so the zero-length initiate POST goes without
        // one while a 1024-byte part PUT gets Content-Length 1024.
        if (isRequestEntity && length > 0) {
            request.putHeader("Content-Length", length.toString())
        }
        return request
    }

    /**
     * 构建地址
     */
    private fun buildUrl(scheme: Scheme, endPoint: String?, bucketName: String): String {
        // endPoint内可能包含协议（[http://|https://]）
        return if (!endPoint.isNullOrEmpty() && endPoint.indexOf("://") < 0) {
            // 目标地址：scheme://bucketName.endPoint
            scheme.toString().lowercase(Locale.getDefault()) + "://" + bucketName + "." + endPoint
        } else {
            endPoint.orEmpty().replaceFirst("://", "://$bucketName.")
        }
    }

    /**
     * 阿里云分片-合并
     */
    fun completeMultipartUpload(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig, uploadId: String, partETags: List<PartETag>
    ): CompleteMultipartUploadResponse {
        val parameters = HashMap<String, String>()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AliRepo", "completeMultipartUpload, uploadId: $uploadId")
        // MultipartXmlCodec serializes the part list to XML bytes; only
        // UnsupportedEncodingException is rewrapped, and any other failure passes through
        // unchanged.
        val contentBytes: ByteArray = try {
            MultipartXmlCodec.buildCompleteUpload(partETags)
        } catch (e: UnsupportedEncodingException) {
            throw UploadException("Fail to get UTF-8 bytes: " + e.message, e)
        }
        // The length is the XML byte count, so Content-Length matches the body attached below; the
        // request carries the session token.
        val request = buildRequest(
            config, targetBucket, objectKey, "POST",
            contentBytes.size.toLong(), parameters, "application/octet-stream", true
        )
        // buildRequest only sets headers, so the body is attached afterwards.
        request.content = ResettableStream.fromBytes(contentBytes)
        val response = OssClient.create(request, config)
        val call = response.executeWithRetry(CompleteMultipartUploadResponse::class.java)
        // The returned response's bucketName is overwritten with the target bucket's name.
        call.bucketName = targetBucket.bucketName
        return call
    }

    // Presigned URL组合规则
    fun generatePresignedUrl(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig, url: String
    ): String {
        // url is used unchanged as the prefix, and the method appends its own "?" query after it.
        FileLogger.logInfo(business, "AliRepo", "generatePresignedUrl, raw url: $url")
        val parameters = HashMap<String, String>()
        // The session token goes into the signed parameters rather than a header; !! throws if
        // config has no credentials.
        parameters["security-token"] = config.credentials!!.sessionToken
        // 过期时间增量
        val duration = 79200L
        // lastModified holds the expiry only while the signature is computed, then gets its
        // previous value back.
        val originalLastModified = config.lastModified
        // The expiry is lastModified plus the fixed increment, e.g. lastModified 1000 gives
        // Expires 80200; buildRequest's Date header then carries this value into the signature.
        val expires = config.lastModified + duration
        // config is changed in place, so anything reading the same config while signing runs sees
        // the expiry instead of the original value.
        config.lastModified = expires

        val response = try {
            // 构造请求（header中不带x-oss-security-token）
            val request =
                buildRequest(config, targetBucket, objectKey, "GET", 0L, parameters, null, false)
            // The request is only signed here; the signature string it yields is what goes into
            // the URL.
            OssClient.create(request, config).computeSignature()
        } finally {
            // Restoring in finally keeps lastModified intact even when building or signing throws.
            config.lastModified = originalLastModified
        }
        // The query order is fixed as OSSAccessKeyId, Expires, Signature, security-token;
        // Signature and token are URL-encoded, while accessKeyId and expires are appended as they
        // are.
        return url + "?OSSAccessKeyId=" + config.credentials!!.accessKeyId +
                "&Expires=" + expires +
                "&Signature=" + HashUtils.urlEncode(response) +
                "&security-token=" +
                HashUtils.urlEncode(config.credentials!!.sessionToken)
    }

    /**
     * 阿里云分片-初始化
     */
    fun initiateMultipartUpload(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig
    ): InitiateMultipartUploadResponse {
        val parameters = HashMap<String, String>()
        // The "uploads" key with an empty value marks this POST as a multipart initiation.
        parameters["uploads"] = ""
        FileLogger.logInfo(business, "AliRepo", "initiateMultipartUpload")
        // Zero length and null content type: no body is attached, no Content-Length is set and
        // Content-Type is empty.
        val request = buildRequest(
            config, targetBucket, objectKey, "POST", 0L, parameters, null, true
        )
        return OssClient.create(request, config).executeWithRetry(InitiateMultipartUploadResponse::class.java)
    }

    /**
     * 阿里云分片-查询
     */
    fun listParts(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig, uploadId: String
    ): ListPartsResponse {
        val parameters = HashMap<String, String>()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AliRepo", "listParts, uploadId: $uploadId")
        // A GET with only uploadId as a parameter; it has no body, so Content-Length is never set.
        val request = buildRequest(
            config, targetBucket, objectKey, "GET", 0L, parameters, null, true
        )
        return OssClient.create(request, config).executeWithRetry(ListPartsResponse::class.java)
    }

    /**
     * 阿里云上传
     */
    fun putFile(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig, file: File, callback: ProgressListener
    ): PutObjectResponse {
        // readBytes loads the whole file into memory, so the heap bounds the file size; the MIME
        // type comes from MimeTypes.
        return AliRepo.putObject(
            business,
            targetBucket, objectKey, config, file.readBytes(), MimeTypes.getMimeType(file), callback
        )
    }

    fun putObject(
        business: String, targetBucket: AliTargetBucket, objectKey: String,
        config: ClientConfig, fileBytes: ByteArray, mimeType: String, callback: ProgressListener
    ): PutObjectResponse {
        FileLogger.logInfo(business, "AliRepo", "putObject, file length: ${fileBytes.size}")
        val parameters = HashMap<String, String>()
        // mimeType fills the contentMd5 slot and so becomes Content-Type; the empty parameter map
        // leaves the URL without a query.
        val request = buildRequest(
            config, targetBucket, objectKey, "PUT", fileBytes.size.toLong(),
            parameters, mimeType, true
        )
        request.content = ResettableStream.fromBytes(fileBytes)
        val response = OssClient.create(request, config)
        // callback receives progress reports from the retrying send.
        val putObjectResponse = response.executeWithRetry(PutObjectResponse::class.java, callback)
        val contentMd5: String? = putObjectResponse.metadata.contentMd5
        // The check runs only when the response carries contentMd5; without it the upload is
        // accepted unverified.
        if (null != contentMd5) {
            // The local MD5 is hex-encoded so it can be compared case-insensitively with the
            // server's hex string.
            val calculatedMd5 = HashUtils.toHex(HashUtils.md5(fileBytes))
            if (!contentMd5.equals(calculatedMd5, ignoreCase = true)) {
                throw UploadException("Unable to verify integrity of data upload. Client calculated content hash didn't match hash calculated by Ali OOS. You may need to delete the data stored in Ali OOS.")
            }
        }
        // eTag is taken from contentMd5, and it is empty when the response has no contentMd5.
        putObjectResponse.eTag = putObjectResponse.metadata.contentMd5 ?: ""
        return putObjectResponse
    }

    /**
     * 阿里云分片-上传
     * @param[partNumber] 分片下标
     */
    fun uploadPart(
        business: String, targetBucket: AliTargetBucket, objectKey: String, config: ClientConfig,
        uploadId: String, inputStream: InputStream, length: Long,
        partNumber: Int, callback: ProgressListener
    ): UploadPartResponse {
        val parameters = HashMap<String, String>()
        // partNumber and uploadId together name the slot this part fills within the multipart
        // upload.
        parameters["partNumber"] = partNumber.toString()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AliRepo", "uploadPart $partNumber, uploadId: $uploadId")
        val request = buildRequest(
            config, targetBucket, objectKey, "PUT", length, parameters, null, true
        )
        // The caller's stream is wrapped rather than copied and is consumed by the send; length
        // becomes Content-Length, so it has to equal the number of bytes the stream yields.
        request.content = MarkableStream(inputStream)
        val call = OssClient.create(request, config)
        val uploadPartResponse = call.executeWithRetry(UploadPartResponse::class.java, callback)
        // As in putObject, eTag mirrors contentMd5 and is empty if that is missing; no MD5
        // comparison is made for parts here.
        uploadPartResponse.eTag = uploadPartResponse.metadata.contentMd5 ?: ""
        // Part下标
        uploadPartResponse.partNumber = partNumber

        FileLogger.logInfo(business, "AliRepo", "uploadPart $partNumber success")

        return uploadPartResponse
    }
}
