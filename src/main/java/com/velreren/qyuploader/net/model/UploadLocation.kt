/*
 * A latitude and longitude pair of doubles, mapped by Gson from JSON keys of the same names.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class UploadLocation(
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double
)
