/*
 * Adds a contents list of Content entries to ResponseBase; the list is empty when the JSON omits
 * it.
 */
package com.velreren.qyuploader.net.model

import com.velreren.sdk.core.ResponseBase
import com.google.gson.annotations.SerializedName

data class ListBucketResponse(
    @SerializedName("contents")
    var contents: List<Content> = ArrayList()
) : ResponseBase()
