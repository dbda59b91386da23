/*
 * Gson-mapped reply to one part upload: file id, accepted range and range MD5.
 */
package com.velreren.upload.model

import com.google.gson.annotations.SerializedName

data class MultiUploadPartResponse(
        @SerializedName("file_id") var fileId: String?,
        @SerializedName("file_range_accepted") var fileRangeAccepted: String?,
        @SerializedName("range_md5") var rangeMd5: String?
)
