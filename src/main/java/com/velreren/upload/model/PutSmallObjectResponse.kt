/*
 * Gson-mapped reply to a small-object put; all four fields are private, and only the file id and
 * share URL have getters.
 */
package com.velreren.upload.model

import com.google.gson.annotations.SerializedName

data class PutSmallObjectResponse(
        @SerializedName("file_id") private var fileId: String?,
        @SerializedName("share_url") private var shareUrl: String?,
        @SerializedName("file_path") private var filePath: String?,
        @SerializedName("httpInnerUrl") private var httpInnerUrl: String?
){
    fun getFileId(): String?{
        return fileId
    }

    fun getShareUrl(): String?{
        return shareUrl
    }
}
