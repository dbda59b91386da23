/*
 * Sends object-storage upload requests and checks the server's MD5 against the bytes sent. Each
 * public method collects its own query parameters and hands them to buildRequest, which creates
 * the request URI, sets the credentials and sets the shared headers. The method then attaches any
 * body, wraps the request with SignedHttpClient.create and sends it, and the result is parsed into
 * the given response class. Multipart calls are tied together only by the uploadId string that the
 * caller passes to uploadPart, listParts and completeMultipartUpload. The object holds no state
 * between calls.
 */
package com.velreren.upload3

import com.velreren.qyuploader.net.model.CompleteMultipartUploadResponse
import com.velreren.qyuploader.net.model.InitiateMultipartUploadResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.PutObjectResponse
import com.velreren.qyuploader.net.model.UploadPartResponse
import com.velreren.bos.upload.BosTargetBucket
import com.velreren.upload.http.SignedHttpClient
import com.velreren.uploader.client.BceClientConfig
import com.velreren.uploader.exception.UploadException
import com.velreren.sdk.core.ResettableStream
import com.velreren.uploader.http.Md5DigestInputStream
import com.velreren.uploader.http.InternalRequest
import com.velreren.uploader.http.MarkableStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.logger.DateUtils
import com.velreren.logger.FileLogger
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.MimeTypes
import com.velreren.logger.MultipartResponseParser
import okhttp3.internal.http.HttpMethod
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URI
import java.nio.charset.Charset
import java.util.Date

internal object BosRepository {
    /**
     * The URI is the normalized endpoint followed by "v1", the bucket name and the object key.
     * Content-Type defaults to JSON, and only putObjectBytes passes its own mediaType. The Date
     * header uses the moment this request is built, so a request built early and sent later
     * carries the earlier time.
     */
    private fun buildRequest(
        config: BceClientConfig,
        targetBucket: BosTargetBucket,
        objectKey: String,
        httpMethod: String,
        contentLen: Long,
        params: HashMap<String, String>,
        mediaType: String? = null
    ): InternalRequest {
        // Build endpoint
        val endPoint = normalizeEndpoint(config.protocol, config.region)
        // Build base URI
        val baseURI = URI(endPoint)
        // Current date
        val currentTime = Date()

        // Build real URI
        val uri: URI = HttpUrls.buildUri(baseURI, "v1", targetBucket.bucketName, objectKey)
        // Build Internal Request
        val internalRequest = InternalRequest(uri)
        // The request carries the same credentials object as config, and the security-token header
        // below is read from it.
        internalRequest.credentials = config.credentials
        internalRequest.httpMethod = httpMethod
        for (item in params) {
            internalRequest.putParameter(item.key, item.value)
        }
        // 设置Content-Type
        internalRequest.putHeader(
            "Content-Type",
            mediaType ?: "application/json; charset=utf-8"
        )
        // 设置Date
        internalRequest.putHeader("Date", DateUtils.formatIso8601(currentTime))
        // 设置UA
        internalRequest.putHeader("User-Agent", config.prefix)
        // 设置Accept-Encoding
        internalRequest.putHeader("Accept-Encoding", "identity")
        // 设置Host
        internalRequest.putHeader("Host", HttpUrls.hostWithPort(baseURI))
        // This header is always present: when the credentials or their session token are null, it
        // is sent with an empty value.
        internalRequest.putHeader("x-bce-security-token", config.credentials?.sessionToken ?: "")
        // Under OkHttp's rules, POST and PUT get a Content-Length header but GET does not, so
        // listParts sends none even though it passes 0.
        if (HttpMethod.requiresRequestBody(httpMethod) || HttpMethod.permitsRequestBody(httpMethod)) {
            internalRequest.putHeader("Content-Length", contentLen.toString())
        }
        return internalRequest
    }

    /**
     * The endpoint is taken from config.region. A value without "://" gets the lowercased protocol
     * name and "://" in front, and a value that already has a scheme is returned as it is. A null
     * or empty value comes back as "".
     */
    private fun normalizeEndpoint(
        protocol: Scheme,
        endpoint: String?
    ): String {
        var endPoint: String = endpoint ?: ""
        if (endPoint.isNotEmpty() && endPoint.contains("://").not()) {
            endPoint = protocol.toString().lowercase() + "://" + endPoint
        }
        return endPoint
    }

    /**
     * Sends the part list as a JSON POST body, with uploadId as a query parameter. The bucket name
     * on the parsed response is filled in from targetBucket, not from the server.
     */
    fun completeMultipartUpload(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig,
        uploadId: String,
        partETags: MutableList<PartETag>
    ): CompleteMultipartUploadResponse {
        val requestParam = HashMap<String, String>()
        requestParam["uploadId"] = uploadId
        FileLogger.logInfo(business, "BosRepo", "completeMultipartUpload, uploadId: $uploadId")
        val postContent: ByteArray
        try {
            // Content-Length is taken from the encoded byte count, not the character count, so
            // multi-byte characters in the JSON are counted correctly.
            postContent = MultipartResponseParser.toPartsJson(partETags).toByteArray(Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            throw UploadException("Fail to get UTF-8 bytes: " + e.message, e)
        }
        val internalRequest = buildRequest(
            config = config,
            targetBucket = targetBucket,
            objectKey = objectKey,
            httpMethod = "POST",
            contentLen = postContent.size.toLong(),
            params = requestParam
        )
        // The body is attached after buildRequest has already set Content-Length from
        // postContent.size, so the two must stay in step.
        internalRequest.content = ResettableStream.fromBytes(postContent)
        val okCall = SignedHttpClient.create(internalRequest, config)
        val response = okCall.send(CompleteMultipartUploadResponse::class.java)
        response.bucketName = targetBucket.bucketName
        return response
    }

    /**
     * Sends a POST with an empty-valued "uploads" parameter and no body, so Content-Length is 0.
     */
    fun initiateMultipartUpload(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig
    ): InitiateMultipartUploadResponse {
        val requestParam = HashMap<String, String>()
        requestParam["uploads"] = ""
        FileLogger.logInfo(business, "BosRepo", "initiateMultipartUpload")
        val internalRequest = buildRequest(
            config = config,
            targetBucket = targetBucket,
            objectKey = objectKey,
            httpMethod = "POST",
            contentLen = 0,
            params = requestParam
        )
        val okCall = SignedHttpClient.create(internalRequest, config)
        return okCall.send(InitiateMultipartUploadResponse::class.java)
    }

    fun listParts(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig,
        uploadId: String
    ): ListPartsResponse {
        val requestParam = HashMap<String, String>()
        requestParam["uploadId"] = uploadId
        // At most 1000 parts are requested per call, and this method does not page through further
        // results.
        requestParam["maxParts"] = "1000"
        FileLogger.logInfo(business, "BosRepo", "listParts, uploadId: $uploadId")
        val internalRequest = buildRequest(
            config = config,
            targetBucket = targetBucket,
            objectKey = objectKey,
            httpMethod = "GET",
            contentLen = 0,
            params = requestParam
        )
        val okCall = SignedHttpClient.create(internalRequest, config)
        return okCall.send(ListPartsResponse::class.java)
    }

    /**
     * Reads the whole file into memory and uses the file's detected MIME type as the Content-Type.
     */
    fun putObject(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig,
        file: File,
        callback: ProgressListener
    ): PutObjectResponse {
        val fileContent: ByteArray = file.readBytes()
        val contentType = MimeTypes.getMimeType(file)
        return putObjectBytes(business, targetBucket, objectKey, config, fileContent, contentType, callback)
    }

    /**
     * Sends all the bytes in one PUT, with the progress callback passed to send. It then compares
     * the server's Base64 MD5 with one computed locally, ignoring case.
     */
    fun putObjectBytes(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig,
        fileBytes: ByteArray,
        mimeType: String,
        callback: ProgressListener
    ): PutObjectResponse {
        FileLogger.logInfo(business, "BosRepo", "putObject, file length: ${fileBytes.size}")

        val requestParam = HashMap<String, String>()
        val internalRequest = buildRequest(
            config = config,
            targetBucket = targetBucket,
            objectKey = objectKey,
            httpMethod = "PUT",
            contentLen = fileBytes.size.toLong(),
            params = requestParam,
            mediaType = mimeType
        )
        internalRequest.content = (ResettableStream.fromBytes(fileBytes))
        val okCall = SignedHttpClient.create(internalRequest, config)
        val response = okCall.send(PutObjectResponse::class.java, callback)
        // Compare the hash returned by BOS with the locally computed one
        if (response.metadata.contentMd5 != null
            && response.metadata.contentMd5.equals(HashUtils.toBase64(HashUtils.md5Digest(fileBytes)), ignoreCase = true).not()
        ) {
            throw UploadException(
                "Unable to verify integrity of data upload.  " +
                        "Client calculated content hash didn't match hash calculated by Baidu BOS. " +
                        "You may need to delete the data stored in Baidu BOS."
            )
        }
        // The eTag on the response is overwritten with the server's contentMd5, or "" when there
        // is none.
        response.eTag = response.metadata.contentMd5 ?: ""
        return response
    }

    /**
     * Content-Length comes from the contentLength argument, not from the stream. The stream is
     * wrapped so that its MD5 covers exactly the bytes the send reads from it.
     */
    fun uploadPart(
        business: String,
        targetBucket: BosTargetBucket,
        objectKey: String,
        config: BceClientConfig,
        uploadId: String,
        inputStream: InputStream,
        contentLength: Long,
        partNumber: Int,
        callback: ProgressListener
    ): UploadPartResponse {
        val requestParam = HashMap<String, String>()
        requestParam["partNumber"] = partNumber.toString()
        requestParam["uploadId"] = uploadId
        FileLogger.logInfo(business, "BosRepo", "uploadPart $partNumber, uploadId: $uploadId")
        val internalRequest = buildRequest(
            config = config,
            targetBucket = targetBucket,
            objectKey = objectKey,
            httpMethod = "PUT",
            contentLen = contentLength,
            params = requestParam
        )
        val digestInputStream = Md5DigestInputStream(inputStream)
        internalRequest.content = (MarkableStream(digestInputStream))
        val okCall = SignedHttpClient.create(internalRequest, config)

        val response = okCall.send(UploadPartResponse::class.java, callback)
        // Digest of the bytes actually sent, checked against the hash returned by BOS
        val digest: ByteArray? = digestInputStream.getDigest()
        // A contentMd5 that cannot be decoded is reported as an UploadException, not as a
        // mismatch.
        val expectedContentMD5: ByteArray? = try {
            response.metadata.contentMd5?.let { HashUtils.decodeBase64(it.toCharArray()) }
        } catch (e: Exception) {
            throw UploadException("Unable to verify integrity of data upload: " + e.message, e)
        }

        // Kotlin's nullable contentEquals treats two nulls as equal. Unlike putObjectBytes, a
        // missing server MD5 with a non-null local digest fails here.
        if (digest.contentEquals(expectedContentMD5).not()) {
            throw UploadException(
                "Unable to verify integrity of data upload.  " +
                        "Client calculated content hash didn't match hash calculated by Baidu BOS. " +
                        "You may need to delete the data stored in Baidu BOS."
            )
        }
        // The part number stored on the response is the one the caller passed in, not a value read
        // from the reply.
        response.eTag = response.metadata.contentMd5 ?: ""
        response.partNumber = partNumber
        FileLogger.logInfo(business, "BosRepo", "uploadPart $partNumber success")
        return response
    }
}
