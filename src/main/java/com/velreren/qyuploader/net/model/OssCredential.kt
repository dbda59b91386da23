/*
 * Gson-mapped storage credential holding a key id, secret key, session token and expire_time.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

/**
 * With no defaults there is no no-arg constructor, so Gson skips the constructor and absent fields
 * leave these non-null Strings null.
 */
data class OssCredential(
    @SerializedName("access_key_id")
    var accessKeyId: String,
    @SerializedName("expire_time")
    var expireTime: Long,
    @SerializedName("secret_access_key")
    var secretAccessKey: String,
    @SerializedName("session_token")
    var sessionToken: String
)
