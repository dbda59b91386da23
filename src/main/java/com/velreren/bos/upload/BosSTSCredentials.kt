package com.velreren.bos.upload

data class BosSTSCredentials(
    // STS AccessKeyId
    val accessKeyId: String,
    // STS AccessKeySecret
    val secretAccessKey: String,
    // STS Token
    val sessionToken: String,
    // 该token 的失效时间
    val expireTime: Long
)
