/*
 * Adds bucket and location strings to ResponseBase; both default to null when the JSON omits them.
 */
package com.velreren.qyuploader.net.model

import com.velreren.sdk.core.ResponseBase
import com.google.gson.annotations.SerializedName

data class CompleteMultipartUploadResponse(
    @SerializedName("bucket")
    var bucketName: String? = null,
    @SerializedName("location")
    var location: String? = null
) : ResponseBase()
