package com.velreren.qyuploader.net.s3

import com.velreren.logger.DateUtils
import com.velreren.logger.HashUtils
import com.velreren.logger.HttpUrls
import com.velreren.logger.JoinHelper
import com.velreren.sdk.core.ResponseBase
import com.velreren.sdk.core.ResettableStream
import com.velreren.sdk.core.RetryCondition
import com.velreren.sdk.useragent.SecureRequest
import com.velreren.sdk.useragent.UserAgent
import com.velreren.qyuploader.net.s3.stream.PayloadStream
import com.velreren.uploader.exception.UploadException as AwsException
import com.velreren.qyuploader.net.aws.exception.AwsHostException
import com.velreren.upload.error.OssServiceException as AwsServiceException
import com.velreren.qyuploader.net.aws.exception.AwsThrottledException
import com.velreren.sdk.core.ClientException
import com.velreren.upload.response.BodyDrainHandler
import com.velreren.upload.response.MetadataHandler
import com.velreren.upload.response.ResponseErrorHandler
import com.velreren.uploader.http.ErrorCode
import com.velreren.uploader.http.MarkableStream
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.ProgressRequestBody
import com.velreren.uploader.http.RetryPolicy
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * Aws client with signature.
 *
 * @property requestOptions secure request.
 * @property config user agent.
 */
class S3Client private constructor(private val requestOptions: SecureRequest, private val config: UserAgent) {

  /**
   * Response tool parsers.
   */
  private val responseParsers = arrayOf<RetryCondition>(
      MetadataHandler(),
      ResponseErrorHandler(),
      BodyDrainHandler(),
  )

  /**
   * Date header of the last received response.
   */
  private var serverDate: String? = null

  /**
   * Request content before it was wrapped in the signing stream.
   */
  private var rawContent: InputStream? = null

  /**
   * Compute the payload hash and restore the payload stream afterwards.
   *
   * @param request secure request.
   * @return hash string for request.
   */
  private fun computePayloadHash(request: SecureRequest): String {
    // Marking first lets the stream be restored after hashing reads it to the end, so the same
    // bytes can still be sent.
    val stream = openPayloadStream(request)
    stream.mark(-1)
    val hash = HashUtils.hashStream(stream)
    try {
      if (stream is MarkableStream) {
        stream.rewind()
      } else if (stream is ByteArrayInputStream || stream is PayloadStream || stream.markSupported()) {
        stream.reset()
      }
    } catch (e: IOException) {
      throw AwsException("Unable to reset stream after calculating AWS4 signature", e)
    }
    return hash
  }

  /**
   * Compute the AWS4 signature of the request.
   *
   * @param region service region.
   * @param dateStamp formatted request date.
   * @param scope date + region + service + aws4_request
   * @param payloadHash hash string of current payload data.
   * @return signature string.
   */
  private fun computeSignature(
      region: String,
      dateStamp: String,
      scope: String,
      payloadHash: String
  ): String {
    // Canonical request parts follow the SigV4 order: method, path, query, headers, signed names,
    // payload hash. Reordering them changes the signature.
    val formattedDateTime = DateUtils.formatBasicDateTime(requestOptions.date)
    val canonicalRequest = JoinHelper.joinArgs(
        "\n",
        requestOptions.httpMethod!!,
        HttpUrls.encodePath(requestOptions.uri.path),
        HttpUrls.buildQueryString(requestOptions.parameters, false),
        canonicalHeaders(requestOptions.headers),
        signedHeaderNames(requestOptions.headers),
        payloadHash
    )
    val stringToSign = JoinHelper.joinArgs(
        "\n",
        "AWS4-HMAC-SHA256",
        formattedDateTime,
        scope,
        HashUtils.hashString(canonicalRequest)
    )

    // Now we need to compute signature.
    val secretKey = config.credentials!!.secretKey
    // SigV4 key chain: "AWS4"+secret, then HMAC over date, region, "s3" and "aws4_request"; the
    // final key signs the string to sign.
    val secret = ("AWS4$secretKey").toByteArray()
    val dateKey = HashUtils.hmac(secret, dateStamp.toByteArray())
    val regionKey = HashUtils.hmac(dateKey, region.toByteArray())
    val serviceKey = HashUtils.hmac(regionKey, "s3".toByteArray())
    val signingKey = HashUtils.hmac(serviceKey, "aws4_request".toByteArray())
    val signatureBytes = HashUtils.hmac(signingKey, stringToSign.toByteArray())
    val signature = HashUtils.toHex(signatureBytes)
    // The payload hash is already taken, so wrapping the content only affects what is sent. The
    // signature seeds the secure stream.
    wrapPayloadStream(requestOptions, formattedDateTime, scope, signingKey, signature)
    return signature
  }

  /**
   * Build request with data.
   *
   * @param method request method type.
   * @param listener progress listener.
   * @param stream upload content source stream.
   * @return request instance.
   */
  private fun buildRequest(
      method: String,
      listener: ProgressListener?,
      stream: InputStream?
  ): Request {
    // Build url string.
    var url = requestOptions.uri.toASCIIString()
    // Built by the same call as the signed query, so the sent URL matches what was signed.
    val query = HttpUrls.buildQueryString(requestOptions.parameters, false)
    if (query.length > 0) {
      url += "?$query"
    }

    // Build request.
    val builder = Request.Builder().url(url)
    if (method == "GET") {
      builder.get()
    } else if (method == "PUT") {
      if (requestOptions.content != null) {
        val contentType = requestOptions.headers["Content-Type"] ?: "application/octet-stream"
        val mediaType = MediaType.parse(contentType)
        var contentLength: Long = 0
        val lengthStr = requestOptions.headers["Content-Length"]
        if (lengthStr != null) {
          contentLength = lengthStr.toLong()
        }
        // A missing Content-Length header gives a length of 0. Only PUT bodies report progress to
        // the listener.
        builder.put(ProgressRequestBody(mediaType, contentLength, listener, stream))
      } else {
        // OkHttp rejects PUT and POST without a body, so an empty one is used.
        builder.put(RequestBody.create(null, ByteArray(0)))
      }
    } else if (method == "POST") {
      if (requestOptions.content != null) {
        val contentType = requestOptions.headers["Content-Type"] ?: "application/octet-stream"
        val mediaType = MediaType.parse(contentType)
        var contentLength: Long = 0
        val lengthStr = requestOptions.headers["Content-Length"]
        if (lengthStr != null) {
          contentLength = lengthStr.toLong()
        }
        builder.post(ProgressRequestBody(mediaType, contentLength, null, stream))
      } else {
        builder.post(RequestBody.create(null, ByteArray(0)))
      }
    } else if (method == "DELETE") {
      builder.delete()
    } else if (method == "HEAD") {
      builder.head()
    } else {
      throw AwsException("Unknown HTTP method name: $method")
    }

    // Config headers.
    val headers = requestOptions.headers
    for ((key, value) in headers) {
      builder.addHeader(key, value)
    }
    return builder.build()
  }

  /**
   * Parsing response and server data.
   *
   * @param call request call instance.
   * @param responseClass response data type.
   * @param <T> response data type.
   * @return response type instance.
   * @throws Exception response failed.
   */
  @Throws(Exception::class) private fun <T : ResponseBase> parseResponse(
      call: Call,
      responseClass: Class<T>
  ): T {
    // The Date header is stored before parsing, so a clock-skew failure can still use the server
    // time.
    val response = call.execute()
    serverDate = response.header("Date")
    var retry: RetryCondition
    val body = responseClass.newInstance()
    // Parsers run in order, and the first that returns true ends the loop. The body is returned
    // either way.
    for (responseParser in responseParsers) {
      retry = responseParser
      if (retry.shouldRetry(response, body)) {
        break
      }
    }
    return body
  }

  /**
   * Get upload content source stream.
   *
   * @param request secure request.
   * @return source stream.
   */
  private fun openPayloadStream(request: SecureRequest): InputStream {
    // A POST without content signs its query string as the payload.
    if (request.httpMethod == "POST" && request.content == null) {
      val queryString = HttpUrls.buildQueryString(request.parameters, false)
      return ByteArrayInputStream(queryString.toByteArray())
    }
    val content = request.content
    when (content) {
      is MarkableStream -> {
        return content
      }
      null -> {
        return ByteArrayInputStream(ByteArray(0))
      }
      else -> {
        // Non-markable streams are refused because hashing consumes them and they could not be
        // sent afterwards.
        if (!content.markSupported()) {
          throw AwsException("Unable to read request payload to sign request.")
        }
        return content
      }
    }
  }

  /**
   * Config canonical http headers.
   *
   * @param headers http headers.
   * @return canonical headers.
   */
  private fun canonicalHeaders(headers: Map<String, String>): String {
    val keys = ArrayList(headers.keys)
    // Sorting and filtering must match signedHeaderNames, or the listed names and the canonical
    // headers disagree.
    keys.sortWith(String.CASE_INSENSITIVE_ORDER)
    val result = StringBuilder()
    for (item in keys.filter { isSignedHeader(it) }) {
      // Names are lowercased, and runs of whitespace in names and values become one space. A null
      // value leaves "name:" with nothing after it.
      val key = item.toLowerCase().replace("\\s+".toRegex(), " ")
      val value = headers[item]
      result.append(key).append(":")
      if (value != null) {
        result.append(value.replace("\\s+".toRegex(), " "))
      }
      result.append("\n")
    }
    return result.toString()
  }

  /**
   * Compute delay for next retry.
   *
   * @param e current exception.
   * @param retried has tried retries.
   * @param retryPolicy retry policy.
   * @return available delay time millis.
   */
  private fun computeRetryDelay(e: ClientException, retried: Int, retryPolicy: RetryPolicy): Long {
    // `retried` counts from 1. With maxRetries 3, attempts 1 to 3 get a delay and attempt 4 gets
    // 0, which ends the send loop.
    val currentRetryCount = retried - 1
    if (currentRetryCount >= retryPolicy.maxRetries) {
      return 0 // has exceeded max retries.
    }
    // The delay is capped at maxDelay. A computed delay of 0 also stops retrying.
    return Math.min(retryPolicy.maxDelay, retryPolicy.delay(e, currentRetryCount))
  }

  /**
   * Compute signed header names string, joined by ';'.
   *
   * @param headers http headers.
   * @return signed http headers names.
   */
  private fun signedHeaderNames(headers: Map<String, String>): String {
    val keys = ArrayList(headers.keys)
    keys.sortWith(String.CASE_INSENSITIVE_ORDER)
    return keys.filter { isSignedHeader(it) }.joinToString(";") {
      it.toLowerCase()
    }
  }

  /**
   * Only date/host/content md5/x-amz headers signed.
   *
   * @param key http header name.
   * @return should add signature.
   */
  private fun isSignedHeader(key: String): Boolean {
    if (key.equals("date", ignoreCase = true)) {
      return true
    }
    if (key.equals("Content-MD5", ignoreCase = true)) {
      return true
    }
    if (key.equals("host", ignoreCase = true)) {
      return true
    }
    // Only these two casings of the prefix count; "X-AMZ-…" is not signed.
    if (key.startsWith("x-amz") || key.startsWith("X-Amz")) {
      return true
    }
    return false
  }

  /**
   * Compute bucket region.
   *
   * @param uri target uri string.
   * @return uri host region.
   */
  private fun getRegionFromUri(uri: URI): String {
    val host = uri.host
    if (host.endsWith(".amazonaws.com")) {
      // 14 is the length of ".amazonaws.com"; 17 below is the length of ".amazonaws.com.cn".
      val prefix = host.substring(0, host.length - 14)
      return parseRegion(prefix)
    }
    if (host.endsWith(".amazonaws.com.cn")) {
      val prefix = host.substring(
          0,
          host.length - 17
      )
      return parseRegion(prefix)
    }
    // Other hosts put an empty region in the scope.
    return ""
  }

  /**
   * Compute based on request host.
   *
   * @param host uri host.
   * @return host region.
   */
  private fun parseRegion(host: String): String {
    // "bucket.s3-us-west-2" gives "us-west-2". Without a match, a host with no dot gives
    // "us-east-1"; otherwise the text after the first dot is used, with "us-gov" mapped to
    // "us-gov-west-1".
    val matcher = S3_HOST_PATTERN.matcher(host)
    if (matcher.matches()) {
      return matcher.group(1)
    }
    val index = host.indexOf('.')
    if (index == -1) {
      return "us-east-1"
    }
    val region = host.substring(index + 1)
    return if ("us-gov" == region) "us-gov-west-1" else region
  }

  /**
   * wrap request secure stream with signature.
   *
   * @param signingKey signing key.
   * @param signature last signature.
   */
  private fun wrapPayloadStream(
      request: SecureRequest,
      dateTime: String,
      scope: String,
      signingKey: ByteArray,
      signature: String
  ) {
    // Only secure requests with content get the signing stream, and it replaces request.content.
    if (request.isSecure()) {
      val content = rawContent ?: request.content
      if (content != null) {
        rawContent = content
        val secureStream = PayloadStream(
            content, signingKey,
            dateTime, scope, signature
        )
        request.content = secureStream
      }
    }
  }

  /**
   * Build signature string.
   *
   * @param payloadHash payload data hash.
   * @return pattern string:
   *   "AWS4-HMAC-SHA256 Credential=..., SignedHeaders=..., Signature=..."
   */
  private fun buildAuthorization(payloadHash: String): String {
    // scope: date/region/s3/aws4_request
    // SignedHeaders: header name split by ';'
    // signature: signature string defined by canonical query and stringToSign, HmacSHA256 by signingKey.

    // Build request scope.
    val credential = config.credentials
    val accessKeyId = credential?.accessKeyId ?: ""
    val region = getRegionFromUri(requestOptions.uri)
    val dateStamp = DateUtils.formatBasicDate(requestOptions.date)
    // The scope reads "<yyyyMMdd>/<region>/s3/aws4_request" and must match the credential scope
    // inside the string to sign.
    val scope = JoinHelper.joinArgs("/", dateStamp, region, "s3", "aws4_request")

    // Build credential for http headers.
    val credentials = "Credential=$accessKeyId/$scope"
    val signedHeaders = "SignedHeaders=" + signedHeaderNames(requestOptions.headers)
    val signature = "Signature=" + computeSignature(
        region,
        dateStamp,
        scope,
        payloadHash
    )
    return "AWS4-HMAC-SHA256 $credentials, $signedHeaders, $signature"
  }

  /**
   * Retries until the response parses or computeRetryDelay returns 0 or less. The last failure is
   * then thrown.
   */
  fun <T : ResponseBase> send(responseClass: Class<T>, listener: ProgressListener? = null): T {
    // Attempt number and last retry delay, sent in the retry header.
    var attempt = 1
    var retryDelay: Long = 0
    // Client time of the current attempt, including the configured time offset.
    var current: Long = 0
    // Payload hash computed by this client and put in the content hash header.
    var ownPayloadHash: String? = null

    // Send the HTTP request in a loop to facilitate retry.
    do {
      val failure: ClientException = try {
        // The time is recomputed on each attempt as now + config.timeOffset + clockOffsetMillis,
        // so a skew correction applies to the next attempt.
        val now = Calendar.getInstance().timeInMillis
        current = now + config.timeOffset
        val lastTime = current + clockOffsetMillis
        val date = Date(lastTime)
        requestOptions.date = date
        requestOptions.putHeader(
            "X-Amz-Date",
            DateUtils.formatBasicDateTime(date)
        )

        /* Add the retry number and last retry delay */
        requestOptions.putHeader("aws-sdk-retry", "${attempt - 1}/$retryDelay")

        /* Add the temporary credentials session token */
        val credentials = requestOptions.credentials
        requestOptions.putHeader("x-amz-security-token", credentials!!.sessionToken)
        var payHash: String?
        if (!requestOptions.headers.containsKey("x-amz-content-sha256")) {
          payHash = computePayloadHash(requestOptions)
          requestOptions.putHeader("x-amz-content-sha256", payHash)
          ownPayloadHash = payHash
        } else {
          payHash = ownPayloadHash ?: "STREAMING-AWS4-HMAC-SHA256-PAYLOAD"
        }
        // Every signed header must be set before this point. Authorization itself is not signed.
        val authorization = buildAuthorization(payHash)
        requestOptions.putHeader("Authorization", authorization)
        val httpMethod = requestOptions.httpMethod ?: ""
        val request = buildRequest(httpMethod, listener, requestOptions.content)
        val httpCall = sharedClient.value.newCall(request)
        return parseResponse(httpCall, responseClass)
      } catch (ase: AwsServiceException) {
        // Offset = server time minus client time; a server 30 s ahead gives +30000 ms. It is
        // stored in the companion, so every client uses it.
        if (ErrorCode.REQUEST_TIME_TOO_SKEWED.matches(ase.errorCode)) {
          val curDate = DateUtils.parseRfc1123(serverDate)
          if (!serverDate.equals("") && curDate != null) {
            synchronized(S3Client) {

              // Fix clock inconsistency.
              clockOffsetMillis = curDate.time - current
            }
          }
          ase
        } else {
          // Service codes equal to any ErrorCode name are turned into throttling failures; other
          // codes pass through unchanged.
          val codes = ErrorCode.values().map {
            it.toString()
          }
          if (codes.contains(ase.errorCode)) {
            AwsThrottledException(ase.message ?: "", 0)
          } else {
            ase
          }
        }
      } catch (uhe: UnknownHostException) {
        AwsHostException(uhe.message ?: "", 1)
      } catch (e: AwsException) {
        e
      } catch (e: Exception) {
        // Other errors are wrapped so the retry policy always receives an AwsException.
        AwsException("Unable to execute HTTP request, ${e.localizedMessage}", e)
      }
      retryDelay = computeRetryDelay(failure, attempt, config.retryPolicy)
      if (retryDelay <= 0) {
        throw failure
      }
      try {
        // This blocks the calling thread. An interrupt ends the retries with an AwsException.
        Thread.sleep(retryDelay)
      } catch (e: InterruptedException) {
        throw AwsException("Delay interrupted", e)
      }

      // Rewind the content stream before retrying; for a secure request that is the raw content,
      // which the next attempt wraps again.
      val content = rawContent ?: requestOptions.content
      // Rewinds the body so a retry sends it from the start. Other stream types are sent as they
      // stand.
      if (content is ResettableStream) {
        content.rewind()
      }
      attempt++
    } while (true)
  }

  /**
   * State here is process-wide: the DNS cache, the clock offset and the client built once by
   * HttpClientHolder.
   */
  companion object {
    /**
     * DNS cache map, share in process.
     */
    val hostCache = mutableMapOf<String, InetAddress>()

    /**
     * Pattern for parse region by host.
     */
    private val S3_HOST_PATTERN = Pattern.compile("^(?:.+\\.)?s3[.-]([a-z0-9-]+)$")

    /**
     * shared http client for process.
     */
    private val sharedClient = lazy(HttpClientHolder)

    /**
     * Time difference between the server and the current client.
     */
    @Volatile
    private var clockOffsetMillis: Long = 0

    /**
     * Create s3 client.
     *
     * @param requestOptions secure request.
     * @param config user agent.
     */
    fun create(requestOptions: SecureRequest, config: UserAgent): S3Client {
      return S3Client(requestOptions, config)
    }
  }
}
