/*
 * Bundles the credentials and target bucket for one upload; both default to null, so an instance
 * may be incomplete until isUploadParamsValid accepts it.
 */
package com.velreren.upload.ali

/**
 * 阿里云的资源上传参数
 * @param aliCredentials 阿里云的 sts 凭证
 * @param targetBucket 阿里云的存储桶
 */
class AliUploadParams(val aliCredentials: AliSTSCredentials?=null,
                      val targetBucket: AliTargetBucket?=null) {

    override fun equals(other: Any?): Boolean {
        if (this === other)                 return true
        if (other !is AliUploadParams)      return false
        return this.aliCredentials == other.aliCredentials
                && this.targetBucket == other.targetBucket
    }

    override fun hashCode(): Int {
        // A null member contributes 0, which keeps hashing consistent with equals, where two null
        // members compare equal.
        var hash = aliCredentials?.hashCode() ?: 0
        hash = 31 * hash + (targetBucket?.hashCode() ?: 0)
        return hash
    }

    override fun toString(): String {
        return "AliUploadParams(aliCredentials=$aliCredentials, targetBucket=$targetBucket)"
    }
}
