package com.velreren.d.d.aws

/**
 * expireTime is kept here, but the validators never check it.
 */
data class AwsSTSCredentials(
    // STS AccessKeyId
    val accessKeyId: String,
    // STS AccessKeySecret
    val secretAccessKey: String,
    // STS Token
    val sessionToken: String,
    // 该token 的失效时间
    val expireTime: Long
)
