/*
 * Gson-mapped access token with its expired_in value.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

/**
 * All-default parameters keep missing fields empty or zero.
 */
data class OpenApiToken(
    @SerializedName("access_token")
    val accessToken: String = "",
    @SerializedName("expired_in")
    val expireIn: Long = 0L
)
