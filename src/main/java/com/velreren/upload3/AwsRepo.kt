/*
 * Wraps the S3 object calls the uploader needs: a single put, and the multipart initiate, part
 * upload, part listing and completion steps. Each public method builds a parameter map, logs
 * through FileLogger, gets a SecureRequest from buildRequest, attaches a body and sends it with
 * S3Client.create(...).send into a typed response. The isSecure flag each caller passes chooses
 * between aws-chunked streaming headers (put and part upload) and a plain Content-Length
 * (initiate, list, complete). Uploaded data is checked against the server-reported MD5: putObject
 * checks only when one is present, and uploadPart checks on every call.
 */
package com.velreren.upload3

import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.PutObjectResponse
import com.velreren.qyuploader.net.model.UploadPartResponse
import com.velreren.qyuploader.net.s3.S3Client
import com.velreren.uploader.net.aws.chunked.AwsChunkedEncoding
import com.velreren.sdk.useragent.SecureRequest
import com.velreren.sdk.useragent.UserAgent
import com.velreren.uploader.exception.UploadException as AwsException
import com.velreren.sdk.core.ResettableStream
import com.velreren.uploader.http.Md5DigestInputStream
import com.velreren.uploader.http.MarkableStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.upload.sdk.xml.MultipartXmlCodec
import com.velreren.d.d.aws.AwsTargetBucket
import com.velreren.logger.FileLogger
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.MimeTypes
import okhttp3.internal.http.HttpMethod
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.util.Arrays
import java.util.Locale
import java.util.UUID

/**
 * AWS接口
 */
internal object AwsRepo {
    /**
     * Builds a SecureRequest from the region URL, the query parameters and the standard headers.
     * It then adds either aws-chunked length headers, when isSecure is true, or a plain
     * Content-Length for methods that carry a body.
     */
    private fun buildRequest(
        config: UserAgent, targetBucket: AwsTargetBucket, objectKey: String,
        method: String, length: Long, parameters: HashMap<String, String>,
        contentMd5: String?,
        isSecure: Boolean
    ): SecureRequest {
        // url
        val uri = java.net.URI(buildUrl(config.protocol, config.region, targetBucket.bucketName))
        val url = HttpUrls.buildUri(uri, objectKey)
        val request = SecureRequest(url)
        // Credentials may be null here; the token header below reads them with a safe call instead
        // of !!.
        request.credentials = config.credentials
        // method
        request.httpMethod = method
        // secure
        request.setSecure(isSecure)
        // parameter
        for ((key, value) in parameters) {
            request.putParameter(key, value)
        }
        // headers
        // 每个请求生成新的invocationId
        val invocationId = UUID.randomUUID().toString()
        // Each buildRequest call gets a new random UUID, so two separate calls never share an
        // invocation id.
        request.putHeader("aws-sdk-invocation-id", invocationId)
        // A null contentMd5 falls back to application/octet-stream; callers put a MIME type or a
        // fixed type in this slot.
        request.putHeader("Content-Type", contentMd5 ?: "application/octet-stream")
        request.putHeader("User-Agent", config.prefix)
        // "identity" asks the server not to compress the response body.
        request.putHeader("Accept-Encoding", "identity")
        // The Host header is derived from the bucket URI, with the port included via hostWithPort.
        request.putHeader("Host", HttpUrls.hostWithPort(uri))
        // With isSecure set, the body is declared as aws-chunked: x-amz-decoded-content-length
        // holds the raw length, and Content-Length holds the encoded size that AwsChunkedEncoding
        // computes from that length.
        if (isSecure) {
            request.putHeader(
                "x-amz-content-sha256",
                "STREAMING-AWS4-HMAC-SHA256-PAYLOAD"
            )
            // 原始数据长度
            request.putHeader("x-amz-decoded-content-length", length.toString())
            // aws-chunked编码后的总长度
            request.putHeader(
                "Content-Length",
                AwsChunkedEncoding.calculateContentLength(length).toString()
            )
        }
        // The token header is always sent, with an empty value when there are no credentials or no
        // session token.
        val token = config.credentials?.sessionToken ?: ""
        request.putHeader("x-amz-security-token", token)
        val isRequestEntity = HttpMethod.requiresRequestBody(method) ||
                HttpMethod.permitsRequestBody(method)
        // 分块编码（aws-chunked）时Content-Length已按编码后长度设置
        if (isRequestEntity && !request.isSecure()) {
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
     * AWS云分片-合并
     */
    fun completeMultipartUpload(
        business: String, targetBucket: AwsTargetBucket, objectKey: String,
        config: UserAgent, uploadId: String, partETags: List<PartETag>
    ): CompleteMultipartUploadResponse {
        val parameters = HashMap<String, String>()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AwsRepo", "completeMultipartUpload, uploadId: $uploadId")
        val contentBytes: ByteArray = try {
            // MultipartXmlCodec serializes the part list to XML; only an
            // UnsupportedEncodingException is rewrapped, as AwsException.
            MultipartXmlCodec.buildCompleteUpload(partETags)
        } catch (e: UnsupportedEncodingException) {
            throw AwsException("Fail to get UTF-8 bytes: " + e.message, e)
        }
        // Sent non-chunked, with the XML byte count as Content-Length and application/xml as
        // Content-Type.
        val request =
            buildRequest(
                config,
                targetBucket,
                objectKey,
                "POST",
                contentBytes.size.toLong(),
                parameters,
                "application/xml",
                false
            )
        request.content = ResettableStream.fromBytes(contentBytes)
        val call = S3Client.create(request, config)
        // This is sent once through send, and the response's bucketName is then replaced with the
        // target bucket name.
        val response = call.send(CompleteMultipartUploadResponse::class.java)
        response.bucketName = targetBucket.bucketName
        return response
    }

    /**
     * AWS云分片-初始化
     */
    fun initiateMultipartUpload(
        business: String,
        targetBucket: AwsTargetBucket,
        objectKey: String,
        config: UserAgent
    ): InitiateMultipartUploadResponse {
        val parameters = java.util.HashMap<String, String>()
        // The "uploads" key with an empty value marks this POST as a multipart initiation.
        parameters["uploads"] = ""
        FileLogger.logInfo(business, "AwsRepo", "initiateMultipartUpload")
        val request =
            buildRequest(config, targetBucket, objectKey, "POST", 0L, parameters, null, false)
        // An explicit empty body goes with the Content-Length 0 that buildRequest sets for a
        // non-secure POST.
        request.content = ByteArrayInputStream(ByteArray(0))
        return S3Client.create(request, config).send(InitiateMultipartUploadResponse::class.java)
    }

    /**
     * AWS云分片-查询
     */
    fun listParts(
        business: String,
        targetBucket: AwsTargetBucket,
        objectKey: String,
        config: UserAgent,
        uploadId: String
    ): ListPartsResponse {
        val parameters = HashMap<String, String>()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AwsRepo", "listParts, uploadId: $uploadId")
        val request =
            buildRequest(config, targetBucket, objectKey, "GET", 0L, parameters, null, false)
        return S3Client.create(request, config).send(ListPartsResponse::class.java)
    }

    /**
     * AWS云上传
     */
    fun putFile(
        business: String,
        targetBucket: AwsTargetBucket,
        objectKey: String,
        config: UserAgent,
        file: File,
        callback: ProgressListener
    ): PutObjectResponse {
        // readBytes loads the whole file into memory; the MIME type comes from MimeTypes.
        return putObject(
            business, targetBucket, objectKey, config,
            file.readBytes(), MimeTypes.getMimeType(file), callback
        )
    }

    /**
     * AWS云上传
     */
    fun putObject(
        business: String,
        targetBucket: AwsTargetBucket,
        objectKey: String,
        config: UserAgent,
        fileBytes: ByteArray,
        mimeType: String,
        callback: ProgressListener
    ): PutObjectResponse {
        FileLogger.logInfo(business, "AwsRepo", "putObject, file length: ${fileBytes.size}")
        val parameters = java.util.HashMap<String, String>()
        // Sent as aws-chunked because isSecure is true; mimeType fills the contentMd5 slot and so
        // becomes Content-Type.
        val request =
            buildRequest(
                config, targetBucket, objectKey, "PUT",
                fileBytes.size.toLong(), parameters, mimeType, true
            )
        request.content = ResettableStream.fromBytes(fileBytes)
        val putObjectResponse = S3Client.create(request, config)
            .send(PutObjectResponse::class.java, callback)
        val contentMd5: String? = putObjectResponse.metadata.contentMd5
        // The check runs only when the response carries contentMd5; without it the upload is
        // accepted unverified.
        if (null != contentMd5) {
            // The local MD5 is hex-encoded so it can be compared case-insensitively with the
            // server's hex string.
            val calculatedMd5 = HashUtils.toHex(HashUtils.md5(fileBytes))
            if (!contentMd5.equals(calculatedMd5, ignoreCase = true)) {
                throw AwsException("Unable to verify integrity of data upload. Client calculated content hash didn't match hash calculated by Amazon AWS. You may need to delete the data stored in Amazon AWS.")
            }
        }
        // eTag is taken from contentMd5, and it is empty when the response has none.
        putObjectResponse.eTag = putObjectResponse.metadata.contentMd5 ?: ""
        return putObjectResponse
    }

    /**
     * AWS云分片-上传
     * @param[partNumber] 分片下标
     */
    fun uploadPart(
        business: String, targetBucket: AwsTargetBucket, objectKey: String, config: UserAgent,
        uploadId: String, inputStream: InputStream, length: Long,
        partNumber: Int, callback: ProgressListener
    ): UploadPartResponse {
        val parameters = HashMap<String, String>()
        parameters["partNumber"] = partNumber.toString()
        parameters["uploadId"] = uploadId
        FileLogger.logInfo(business, "AwsRepo", "uploadPart $partNumber, uploadId: $uploadId")
        val request =
            buildRequest(config, targetBucket, objectKey, "PUT", length, parameters, null, true)
        // The digest stream wraps the caller's stream so the part's MD5 builds up while the send
        // reads it; the digest is read only after send returns.
        val digestStream = Md5DigestInputStream(inputStream)
        request.content = MarkableStream(digestStream)
        val call = S3Client.create(request, config)
        val uploadPartResponse = call.send(UploadPartResponse::class.java, callback)
        val partDigest: ByteArray = digestStream.getDigest()
        var expectedMd5: ByteArray?
        try {
            val contentMd5 = uploadPartResponse.metadata.contentMd5
            // The server's hex MD5 is decoded to bytes; a malformed hex string throws, and that
            // error is rewrapped with its original message.
            expectedMd5 =
                if (null == contentMd5) null else HashUtils.fromHex(contentMd5.toCharArray())
        } catch (e: Exception) {
            throw AwsException("Unable to verify integrity of data upload: " + e.message, e)
        }
        // A missing contentMd5 leaves expectedMd5 null, and Arrays.equals with null is false, so a
        // part is rejected whenever the server reports no MD5; passing needs byte-for-byte equal
        // digests.
        if (!Arrays.equals(partDigest, expectedMd5)) {
            throw AwsException("Unable to verify integrity of data upload.  Client calculated content hash didn't match hash calculated by Amazon AWS. You may need to delete the data stored in Amazon AWS.")
        }
        // eTag mirrors contentMd5, which at this point has matched the local digest.
        uploadPartResponse.eTag = uploadPartResponse.metadata.contentMd5 ?: ""
        // Part下标
        uploadPartResponse.partNumber = partNumber

        FileLogger.logInfo(business, "AwsRepo", "uploadPart $partNumber success")
        return uploadPartResponse
    }
}
