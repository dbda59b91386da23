/*
 * Holds one set of temporary access credentials as an immutable value. Equality and hashing use
 * all four fields, so two instances with the same key, secret, token and expiry compare equal and
 * hash alike.
 */
package com.velreren.upload.ali

/**
 * Ali 云对象存储 sts 凭证
 * @param accessKeyId 访问键
 * @param secretAccessKey 访问秘钥
 * @param sessionToken 访问令牌
 * @param expireTime 过期时间
 */
class AliSTSCredentials(
    val accessKeyId: String,
    val secretAccessKey: String,
    val sessionToken: String,
    val expireTime: Long
) {

    override fun equals(other: Any?): Boolean {
        if (this === other)             return true
        if (other !is AliSTSCredentials)    return false

        return this.accessKeyId == other.accessKeyId
                && this.secretAccessKey == other.secretAccessKey
                && this.sessionToken == other.sessionToken
                && this.expireTime == other.expireTime
    }

    override fun hashCode(): Int {
        // Combines the fields in declaration order with the usual 31 multiplier; if equals gains
        // or loses a field, hashCode must change to match.
        var hash = accessKeyId.hashCode()
        hash = 31 * hash + secretAccessKey.hashCode()
        hash = 31 * hash + sessionToken.hashCode()
        hash = 31 * hash + expireTime.hashCode()
        return hash
    }

    override fun toString(): String {
        return "AliSTSCredentials(accessKeyId=$accessKeyId, secretAccessKey=$secretAccessKey, sessionToken=$sessionToken, expireTime=$expireTime)"
    }
}
