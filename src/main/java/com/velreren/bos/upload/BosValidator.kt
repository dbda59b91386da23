/*
 * Checks that BOS upload parameters are complete. isUploadParamsValid accepts non-null params only
 * when the credentials and the bucket both pass their own checks. Strings only need a nonzero
 * length, so a value of spaces passes, and expireTime is never read.
 */
@file:JvmName("BosValidator")

package com.velreren.bos.upload

fun isStsCredentialsValid(credentials: BosSTSCredentials?): Boolean {
    return when {
        credentials == null -> false
        credentials.accessKeyId.isEmpty() -> false
        credentials.secretAccessKey.isEmpty() -> false
        credentials.sessionToken.isEmpty() -> false
        else -> true
    }
}

fun isBucketValid(bucket: BosTargetBucket?): Boolean {
    return when {
        bucket == null -> false
        bucket.endPoint.isEmpty() -> false
        bucket.bucketName.isEmpty() -> false
        else -> true
    }
}

fun isUploadParamsValid(uploadParams: BosUploadParams?): Boolean {
    return when {
        uploadParams == null -> false
        uploadParams.bosCredentials == null || !isStsCredentialsValid(uploadParams.bosCredentials) -> false
        uploadParams.targetBucket == null || !isBucketValid(uploadParams.targetBucket) -> false
        else -> true
    }
}
