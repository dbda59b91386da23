package com.velreren.bos.upload

data class BosTargetBucket(
    // bucket 所在地域
    val endPoint: String,
    // bucket 名称
    val bucketName: String
)
