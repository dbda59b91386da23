/*
 * Wraps the access token that Gson reads from the JSON key "access_token".
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class QichuanCredential(
    @SerializedName("access_token")
    var accessToken: String
)
