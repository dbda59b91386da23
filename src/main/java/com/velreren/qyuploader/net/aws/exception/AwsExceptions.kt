package com.velreren.qyuploader.net.aws.exception

import com.velreren.uploader.exception.UploadException

/**
 * The S3 store could not be reached or turned the request away for now (code 0 throttled, 1
 * unknown host); the upload is started again.
 */
open class AwsConnectException(message: String, val code: Int) : UploadException(message)

class AwsThrottledException(message: String, code: Int) : AwsConnectException(message, code)

class AwsHostException(message: String, code: Int) : AwsConnectException(message, code)

/**
 * The parts uploaded so far can't be used; the whole file is uploaded again.
 */
open class AwsNeedWholeRetryException(message: String) : UploadException(message)

/**
 * As AwsNeedWholeRetryException, through the channel the upload started on.
 */
class AwsRetryOriginalChannelException(message: String) : AwsNeedWholeRetryException(message)
