/*
 * Upload settings read from JSON: a type string, a required master Node, an optional slave Node
 * from the key "slaver", and parallelUpload, which defaults to 0.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.SerializedName

data class UploadParams(
    @SerializedName("upload_type")
    var uploadType: String,
    @SerializedName("master")
    var masterNode: Node,
    @SerializedName("slaver")
    var slaveNode: Node?,
    @SerializedName("parallel_upload")
    var parallelUpload: Int = 0
)
