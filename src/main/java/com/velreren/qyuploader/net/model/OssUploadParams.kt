/*
 * Gson-mapped upload target: endpoint, bucket, object and file ids, an OssCredential and a list of
 * PartInfo.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

/**
 * partInfoList is nullable, so callers must handle a missing part list.
 */
data class OssUploadParams(
    @SerializedName("endpoint") var endpoint: String,
    @SerializedName("bucket") var bucket: String,
    @SerializedName("object_id") var objectId: String,
    @SerializedName("file_id") var fileId: String,
    @SerializedName("credential") var credential: OssCredential,
    @SerializedName("part_info_list") var partInfoList: List<PartInfo>?
)
