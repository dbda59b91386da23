/*
 * Adds a mutable parts list of PartSummary entries to ResponseBase; the list is empty when the
 * JSON omits it.
 */
package com.velreren.qyuploader.net.model

import com.velreren.sdk.core.ResponseBase
import com.google.gson.annotations.SerializedName

data class ListPartsResponse(
    @SerializedName("parts")
    var parts: MutableList<PartSummary> = ArrayList()
) : ResponseBase()
