/*
 * Gson-mapped record pairing an oss_type code and current_time with an untyped params payload.
 */
package com.velreren.qyuploader.net.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.velreren.qyuploader.net.param.NodeTypeAdapter

/**
 * The class annotation makes Gson use NodeTypeAdapter for Node instead of reflective field
 * mapping.
 */
@JsonAdapter(NodeTypeAdapter::class)
data class Node(
    @SerializedName("oss_type")
    var ossType: Int,
    @SerializedName("current_time")
    var time: Long,
    @SerializedName("params")
    var params: Any?
)
