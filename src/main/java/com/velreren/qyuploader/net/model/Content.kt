/*
 * Describes one listed object by key, eTag and size; missing JSON fields default to empty strings
 * and zero.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("key")
    var key: String = "",
    @SerializedName("eTag")
    var eTag: String = "",
    @SerializedName("size")
    var size: Int = 0
)
