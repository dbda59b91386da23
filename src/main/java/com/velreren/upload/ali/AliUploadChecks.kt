/*
 * Decides whether an upload has usable inputs: credentials and bucket must be non-null with
 * non-empty strings, and isUploadParamsValid needs both checks to pass.
 */
package com.velreren.upload.ali

fun isCredentialsValid(credentials: AliSTSCredentials?): Boolean {
    if (credentials == null)    return false

    // Only the three strings are tested; expireTime is not compared with any clock here.
    return credentials.accessKeyId.isNotEmpty()
            && credentials.secretAccessKey.isNotEmpty()
            && credentials.sessionToken.isNotEmpty()
}

fun isBucketValid(bucket: AliTargetBucket?): Boolean {
    if (bucket == null)     return false

    return bucket.endPoint.isNotEmpty()
            && bucket.bucketName.isNotEmpty()
}

fun isUploadParamsValid(params: AliUploadParams?): Boolean {
    // The safe call turns null params into false before the later checks run; each member is
    // null-checked before it is validated.
    return params?.aliCredentials != null
            && isCredentialsValid(params.aliCredentials)
            && params.targetBucket != null
            && isBucketValid(params.targetBucket)
}
