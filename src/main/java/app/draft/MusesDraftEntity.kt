package app.draft

import app.entity.OutputMediaInfo
import com.google.gson.annotations.SerializedName

data class MusesDraftEntity(

    // Unique id of each draft
    @SerializedName("draft_id") var draftId: Long,

    @SerializedName("data_type") var type: Int,

    @SerializedName("stage") var stage: Int,

    @SerializedName("business") var businessType: String?,

    @SerializedName("last_modified") var lastModifiedTime: Long,

    @SerializedName("video_duration") var videoDuration: Long,

    @SerializedName("edit_entity") var editEntityJson: String?,

    @SerializedName("publish_entity") var publishEntityJson: String?,

    @SerializedName("output_media_info") var outputMediaInfo: OutputMediaInfo?,

    @SerializedName("muses_publish_entity") var musesPublishEntityJson: String,

    // Custom data map, to store any other data that needs to be saved along with draft
    @SerializedName("custom_data") var customData: Map<String, String>?

) {
    companion object {}
}
