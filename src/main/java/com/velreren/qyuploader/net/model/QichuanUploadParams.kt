/*
 * Gson maps the upload parameters: a credential, a file id, integer split and parallel settings
 * that default to 0, and nullable lists of upload URLs and part info.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class QichuanUploadParams (
    @SerializedName("credential")
    var credential: QichuanCredential,
    @SerializedName("file_id")
    var fileId: String,
    @SerializedName("split_upload")
    var splitUpload: Int = 0,
    @SerializedName("upload_urls")
    var uploadUrls: List<String>?,
    @SerializedName("parallel_upload")
    var parallelUpload: Int = 0,
    @SerializedName("part_info_list")
    var partInfoList: List<PartInfo>?
)
