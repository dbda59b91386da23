/*
 * Generic envelope that Gson fills from server JSON; a reply counts as successful only when its
 * code equals A00000.
 */
package com.velreren.upload.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<out T>(
    @SerializedName("code") val code: String,
    @SerializedName("msg") val msg: String,
    @SerializedName("data") val data: T?
) {
    fun isSuccess() = code == "A00000"

    override fun toString(): String {
        return "($code) $msg - ${this.data}"
    }

    companion object
}
