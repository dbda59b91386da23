/*
 * Holds the full state of a publish request as public mutable fields that Gson reads and writes by
 * reflection. @SerializedName gives snake_case JSON keys, and unannotated fields are keyed by
 * their own names. Several fields start with non-null defaults, so a freshly built object, or one
 * parsed from JSON that lacks those keys, still carries them. Apart from field access, the only
 * behaviour is getFeedFromFeedStr, which parses feedStr on demand.
 */
package com.iqiyi.muses.publish.data.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
@Deprecated
public class CommonPublishEntity implements Serializable {

    public long coverFramePosition = 0L;
    public String width;
    public String height;
    public int volume;

    public String videoVolume;
    public String musicVolume;
    public String filterIndex;
    public String musicStart;
    public boolean isModifyVideo;

    public int proportionType;

    public String musicInfo;

    public String videoMaterialList;
    public String finalEffectList;
    public String specialEffectList;
    public String musicEffectList;
    public String stickerList;
    public String overlayTrackList;
    public String timeSpecialEffect;

    public String fakeId;

    public String publishId;
    public String updateTime;
    public String status;

    public boolean isFromRN;
    public String mcnt;

    /**
     * Stays null when the key is absent from the JSON, so callers must null-check it before
     * iterating.
     */
    @SerializedName("biz_extend_params")
    public Map<String, String> bizExtendParams;

    public String extPublish;
    public String topicName;
    public String tagURL;

    @SerializedName("cover_inner_url")
    public String coverInnerUrl;
    @SerializedName("cover_outer_url")
    public String coverOuterUrl;
    @SerializedName("cover_swift_url")
    public String coverSwiftUrl;

    @SerializedName("origin_cover_path")
    public String originCoverPath;

    @SerializedName("template_id")
    public String templateId;

    public String useType;

    @SerializedName("file_id")
    public String fileId;

    @SerializedName("business_type")
    public int businessType;
    @SerializedName("oss_type")
    public int ossType;
    @SerializedName("short_video_id")
    public String shortVideoId;

    @SerializedName("is_pgc")
    public boolean isPGC;
    @SerializedName("is_qyuploader")
    public boolean isQYUploader;

    public boolean isPureCloud;

    @SerializedName("is_sv_from_local")
    public boolean isSVFromLocal;

    @SerializedName("extend")
    public String extend;

    public String topicInfoJson;
    public String contentJson;

    @SerializedName("cover_path")
    public String coverPath;

    public boolean isDraftVideoCombined;

    /**
     * Defaults to "bj" when neither code nor JSON supplies a value; an explicit JSON null
     * overwrites it with null.
     */
    @SerializedName("area")
    public String area = "bj";

    public int videoDuration;
    public int videoWidth;
    public int videoHeight;

    public boolean saveToLocal;
    public boolean isFromDraftBox;
    public boolean isVertical;
    public boolean isTemplate;

    public String errorCode;

    public String longitude;
    public String latitude;
    public String toastString;

    public String extUpload;

    /**
     * coverFrom and privatePolicy both start as the string "0", not null, so a missing key still
     * serializes a value.
     */
    @SerializedName("cover_from")
    public String coverFrom = "0";
    @SerializedName("private_policy")
    public String privatePolicy = "0";
    @SerializedName("source_from_type")
    public String sourceFromType;
    public String poiName;
    public String cityName;

    public String locationType = "default_location";

    @SerializedName("poi_list")
    public String poiList;

    public String originVideoList;
    public String needUnInit;

    public boolean coproduceOn;
    public String inputMusicId;
    public String inputMusicInfo;
    public String inputHashtag;

    public boolean isAlbumVideo;
    public String albumVideoList;
    public String feedItemId;

    public long cutStart;
    public long cutEnd;

    @SerializedName("biz_param")
    public String bizParam;

    @SerializedName("title")
    public String title;
    public String originTitle;
    @SerializedName("description")
    public String description;

    @SerializedName("hash_tag_id")
    public String hashtagId;
    @SerializedName("hash_tag")
    public String hashtag;
    @SerializedName("game_id")
    public String gameId;
    @SerializedName("tvid")
    public String tvid;
    @SerializedName("filter_id")
    public String filterId;
    @SerializedName("music_id")
    public String musicId;

    @SerializedName("token")
    public String token;
    @SerializedName("video_path")
    public String videoPath;

    @SerializedName("from_type")
    public String fromType;
    /**
     * Primitive long: an absent key leaves 0, so a zero size cannot be told apart from a missing
     * one.
     */
    @SerializedName("video_size")
    public long videoSize;

    @SerializedName("sticker_id")
    public String stickerId;
    @SerializedName("extra_params")
    public Map<String, String> extraParams;

    /**
     * The default "3" matches PublishParams.uploadType, so both entities carry that value unless
     * it is overwritten.
     */
    @SerializedName("upload_type")
    public String uploadType = "3";

    @SerializedName("video_feedback_list")
    public String videoFeedbackList;

    @SerializedName("first_frame")
    public String firstFrame;

    @SerializedName("object_or_file_id")
    public String objectOrFileId;

    @SerializedName("oss_video_url")
    public String ossVideoUrl;
    @SerializedName("oss_cover_url")
    public String ossCoverUrl;

    @SerializedName("feed_str")
    public String feedStr;

    public String draftId;

    public String materialInfo;

    public String fromSource;
    public boolean isIqiyiHao;
    /**
     * The JSON key custom_content_node differs from the field name customContentMode, and JSON
     * producers and consumers must use the key.
     */
    @SerializedName("custom_content_node")
    public int customContentMode;

    /**
     * The wildcard element type gives Gson no element class, so Gson fills the list with its
     * generic JSON representations such as maps, lists, numbers and strings.
     */
    @SerializedName("dynamic_cover_image_param")
    public List<?> dynamicCoverParam;

    @SerializedName("template_type")
    public int templateType = 0;

    /**
     * Parses feedStr afresh on every call, so edits to the returned JSONObject do not flow back
     * into feedStr. Malformed text or a non-object value surfaces as a JSONException through the
     * throws clause.
     */
    public JSONObject getFeedFromFeedStr() throws Exception {
        return new JSONObject(feedStr);
    }
}
