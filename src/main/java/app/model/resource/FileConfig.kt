/*
 * Gson-mapped file entry with a name and an md5, both defaulting to empty.
 */
package app.model.resource

import com.google.gson.annotations.SerializedName

data class FileConfig(
    @SerializedName("name") val name: String = "",
    @SerializedName("md5") val md5: String = ""
)
