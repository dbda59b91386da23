/*
 * Holds two strings, fallback and token, read by Gson from JSON keys of the same names.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class SecureVerificationInfo (
    @SerializedName("fallback")
    var fallback: String,
    @SerializedName("token")
    var token: String
)
