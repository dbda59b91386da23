/*
 * Adds the uploadId read from JSON to ResponseBase; it is null when the JSON lacks it.
 */
package com.velreren.qyuploader.net.model

import com.velreren.sdk.core.ResponseBase
import com.google.gson.annotations.SerializedName

data class InitiateMultipartUploadResponse(
    @SerializedName("uploadId")
    var uploadId: String? = null
) : ResponseBase()
