package com.velreren.d.d.aws

/**
 * isBucketValid accepts this only when both fields are non-empty.
 */
data class AwsTargetBucket(
   // bucket 所在地域
   val endPoint: String,
   // bucket 名称
   val bucketName: String
)
