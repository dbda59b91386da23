/*
 * Gson-mapped finish result: a file ID declared non-null, plus a yunpan path, a cover file ID and
 * a cover yunpan path, each of which may be null.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class HybridCloudFinishResponse(
    @SerializedName("file_id")
    var fileId: String,
    @SerializedName("yunpan_path")
    var yunpanPath: String?,
    @SerializedName("cover_file_id")
    var coverFileId: String?,
    @SerializedName("cover_yunpan_path")
    var coverYunpanPath: String?,
)
