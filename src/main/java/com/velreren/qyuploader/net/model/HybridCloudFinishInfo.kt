/*
 * Gson-mapped finish payload holding a total part count and per-part entries; partInfo is a
 * mutable list that starts empty, and the cover suffix stays null unless set.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class HybridCloudFinishInfo(
    @SerializedName("total_part_num")
    var totalPartNum: Int = 0,
    @SerializedName("part_info")
    var partInfo: MutableList<PartInfo> = ArrayList(),
    @SerializedName("cover_object_name_suffix")
    var coverObjectNameSuffix: String? = null
)
