/*
 * Gson-mapped description of one model: its URL, md5, material version and name, plus a mutable
 * list of paths; every field is nullable.
 */
package app.model.resource

import com.google.gson.annotations.SerializedName

data class HighLevelModel(
    @SerializedName("model_url")
    val modelUrl: String? = null,
    
    @SerializedName("md5")
    val md5: String? = null,
    
    @SerializedName("material_version")
    val materialVersion: String? = null,
    
    @SerializedName("model_name")
    val modelName: String? = null,
    
    @SerializedName("model_path")
    var modelPath: List<String>? = null
)
