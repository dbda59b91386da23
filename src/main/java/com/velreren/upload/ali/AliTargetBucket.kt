/*
 * Identifies a storage bucket by endpoint and name as an immutable value; equality and hashing use
 * both fields, so instances built from the same two strings can stand in for each other as map
 * keys or set entries.
 */
package com.velreren.upload.ali

/**
 * 阿里云的对象存储桶
 * @param endPoint 对象存储桶的网络地址
 * @param bucketName 对象存储桶的名称
 */
class AliTargetBucket(val endPoint: String,
                      val bucketName: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other)         return true
        if (other !is AliTargetBucket) return false
        return this.endPoint == other.endPoint && this.bucketName == other.bucketName
    }

    override fun hashCode(): Int {
        var hash = endPoint.hashCode()
        hash = 31 * hash + bucketName.hashCode()
        return hash
    }

    override fun toString(): String {
        return "AliTargetBucket(endPoint=$endPoint, bucketName=$bucketName)"
    }
}
