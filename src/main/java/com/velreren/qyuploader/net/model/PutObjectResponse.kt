/*
 * Gson fills eTag from the JSON key "eTag"; it stays empty when the key is absent.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName
import com.velreren.sdk.core.ResponseBase

data class PutObjectResponse(
    @SerializedName("eTag")
    var eTag: String = ""
): ResponseBase()
