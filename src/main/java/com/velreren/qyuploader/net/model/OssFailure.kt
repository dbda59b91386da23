/*
 * Gson-mapped error body carrying a code, message and requestId.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults keep absent fields as empty strings.
 */
data class OssFailure(
    @SerializedName("code")
    var code: String = "",
    @SerializedName("message")
    var message: String = "",
    @SerializedName("requestId")
    var requestId: String = ""
)
