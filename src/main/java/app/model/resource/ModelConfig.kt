/*
 * Gson-mapped model configuration that lists FileConfig entries under the files key.
 */
package app.model.resource

import com.google.gson.annotations.SerializedName

data class ModelConfig(
    @SerializedName("files")
    val fileConfigs: List<FileConfig> = emptyList()
)
