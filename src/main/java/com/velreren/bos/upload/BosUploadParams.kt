package com.velreren.bos.upload

data class BosUploadParams(
    // STS token
    val bosCredentials: BosSTSCredentials? = null,
    // 存储bucket 信息
    val targetBucket: BosTargetBucket? = null
)
