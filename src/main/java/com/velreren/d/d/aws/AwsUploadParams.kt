package com.velreren.d.d.aws

/**
 * Both parts default to null, and isUploadParamsValid rejects either one being null.
 */
data class AwsUploadParams(
    // STS token
    val awsCredentials: AwsSTSCredentials? = null,
    // 存储bucket 信息
    val targetBucket: AwsTargetBucket? = null
)
