/*
 * Describes one file slice by an object name suffix, a part number, a range string and that
 * range's MD5, each read from a snake_case JSON key.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class FileSliceInfo(
    @SerializedName("object_name_suffix")
    var objectNameSuffix: String,
    @SerializedName("part_number")
    var partNumber: Int,
    @SerializedName("range")
    var range: String,
    @SerializedName("range_md5")
    var rangeMd5: String
)
