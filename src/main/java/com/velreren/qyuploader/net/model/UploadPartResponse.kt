/*
 * Gson fills partNumber (default 0) and eTag (default empty) from JSON keys of the same names.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName
import com.velreren.sdk.core.ResponseBase

data class UploadPartResponse(
    @SerializedName("partNumber")
    var partNumber: Int = 0,
    @SerializedName("eTag")
    var eTag: String = ""
): ResponseBase() {
    /**
     * Builds a new PartETag on each call from the current partNumber and eTag.
     */
    fun getPartETag(): PartETag {
        return PartETag(partNumber, eTag)
    }
}
