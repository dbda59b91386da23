/*
 * Gson-mapped part number and eTag pair, with defaults for absent fields.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class PartSummary(
    @SerializedName("partNumber")
    var partNumber: Int = 0,
    @SerializedName("eTag")
    var eTag: String = ""
)
