/*
 * Gson-mapped library resource record with an id, resource type, URL, md5, material version,
 * version threshold, platform and nested HighLevelModel list. Some property names differ from
 * their JSON keys; for example, version maps to material_version.
 */
package app.model.resource

import com.google.gson.annotations.SerializedName

data class LibFileEntity(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("resource")
    val resourceType: String? = null,

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("md5")
    val md5: String? = null,

    @SerializedName("material_version")
    val version: String? = null,

    @SerializedName("version_threshold")
    val versionThreshold: String? = null,

    @SerializedName("model_platform")
    val modelPlatform: String? = null,

    @SerializedName("model_list")
    val highLevelModelList: List<HighLevelModel>? = null
)
