/*
 * Gson-mapped holder for a file id and the server URL to upload to.
 */
package com.velreren.upload.model

import com.google.gson.annotations.SerializedName

data class MultiUploadParams(
        @SerializedName("file_id") var fileId: String? = null,
        @SerializedName("upload_url") var uploadServerUrl: String? = null
)
