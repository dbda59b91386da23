/*
 * Holds a Gson-mapped list of file slice descriptors together with a separate slice count, both
 * taken from snake_case JSON keys.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class CloudUploadResult(
    @SerializedName("multi_upload_info")
    var multiUploadInfo: List<FileSliceInfo>,
    @SerializedName("multi_upload_num")
    var multiUploadNum: Int
)
