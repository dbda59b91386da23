/*
 * Gson deserializer that reads oss_type and current_time into a Node and picks the concrete params
 * class from oss_type. For codes it does not list, params stays null.
 */
package com.velreren.qyuploader.net.param

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.velreren.qyuploader.net.model.Node
import com.velreren.qyuploader.net.model.OssUploadParams
import com.velreren.qyuploader.net.model.QichuanUploadParams
import com.velreren.logger.Preconditions
import java.lang.reflect.Type

class NodeTypeAdapter : JsonDeserializer<Node> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Node {
        // The Node is returned as built here when json is null or is not an object.
        val response = Node(0, Preconditions.currentMillis(), null)
        json?.takeIf { it.isJsonObject }?.run {
            val obj = this.asJsonObject

            // If the oss_type, current_time or params member is missing, deserialization throws
            // instead of keeping the defaults.
            response.ossType = obj["oss_type"].asInt
            response.time = obj["current_time"].asLong
            val paramsJson = obj["params"].asJsonObject
            // 根据 oss_type 选择 params 的解析类型
            when (response.ossType) {
                0, 2, 5 -> {
                    response.params = context.deserialize<OssUploadParams>(paramsJson, OssUploadParamsType().type)
                }
                4 -> {
                    response.params =
                        context.deserialize<QichuanUploadParams>(paramsJson, QichuanUploadParamsType().type)
                }
                else -> {
                }
            }
        }
        return response
    }

    /**
     * These TypeToken subclasses supply the full Type that context.deserialize needs.
     */
    internal class OssUploadParamsType : TypeToken<OssUploadParams>()

    internal class QichuanUploadParamsType : TypeToken<QichuanUploadParams>()
}
