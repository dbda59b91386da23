/*
 * Carries the parameters of one publish request as public fields that Gson maps to snake_case JSON
 * keys through @SerializedName on each field. Field initializers supply defaults such as channel
 * "34", upload type "3" and empty strings for the app key and logo. Because Gson builds the object
 * through the no-argument constructor, those defaults survive when the JSON omits a key.
 */
package com.iqiyi.muses.publish.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PublishParams implements Serializable {

    @SerializedName("source_from_type")
    public String sourceFromType;

    @SerializedName("filter_id")
    public String filterId;
    @SerializedName("sticker_id")
    public String stickerId;
    @SerializedName("poi_list")
    public String poiList;
    @SerializedName("extend")
    public String extend;

    @SerializedName("video_feedback_list")
    public String videoFeedbackList;

    @SerializedName("cover_swift_url")
    public String coverSwiftUrl;
    @SerializedName("cover_inner_url")
    public String coverInnerUrl;
    @SerializedName("cover_outer_url")
    public String coverOuterUrl;

    @SerializedName("token")
    public String token;
    /**
     * Unlike the String draftId of CommonPublishEntity, this is a primitive long, so a missing key
     * reads as 0 rather than null.
     */
    @SerializedName("draft_id")
    public long draftId;

    @SerializedName("app_publish_retry")
    public boolean appPublishRetry;

    @SerializedName("sha1")
    public String sha1;

    /**
     * Boxed Long, so an absent template stays null rather than 0; Gson's default serialization
     * then leaves the key out.
     */
    @SerializedName("template_id")
    public Long templateId;
    /**
     * Serialized under custom_content_node, not under a name matching the field.
     */
    @SerializedName("custom_content_node")
    public int customContentMode;

    @SerializedName("dynamic_cover_image_param")
    public List<?> dynamicCoverParam;

    @SerializedName("tags")
    public List<String> tags;

    @SerializedName("title")
    public String title;
    @SerializedName("biz_param")
    public String bizParam;
    @SerializedName("file_id")
    public String fileId;
    @SerializedName("extra_params")
    public Map<String, String> extraParams;
    @SerializedName("video_size")
    public long videoSize;

    @SerializedName("cover_path")
    public String coverPath;
    @SerializedName("is_pre_combine")
    public boolean isPreCombine;

    @SerializedName("is_qyuploader")
    public boolean isQyUploader;
    @SerializedName("upload_mode")
    public int uploadMode;
    @SerializedName("oss_type")
    public int ossType;

    @SerializedName("object_or_file_id")
    public String objectOrFileId;

    @SerializedName("cover_file_id")
    public String coverFileId;

    @SerializedName("oss_video_url")
    public String ossVideoUrl;
    @SerializedName("oss_cover_url")
    public String ossCoverUrl;

    @SerializedName("description")
    public String description;
    @SerializedName("hash_tag")
    public String hashTag;
    @SerializedName("hash_tag_id")
    public String hashTagId;
    @SerializedName("music_id")
    public String musicId;

    @SerializedName("is_pgc")
    public boolean isPgc;

    @SerializedName("business_type")
    public int businessType;

    @SerializedName("video_path")
    public String videoPath;
    @SerializedName("tvid")
    public String tvid;
    @SerializedName("short_video_id")
    public String shortVideoId;
    @SerializedName("game_id")
    public String gameId;

    @SerializedName("cover_from")
    public String coverFrom = "0";
    @SerializedName("area")
    public String area = "bj";
    @SerializedName("private_policy")
    public String privatePolicy = "0";
    @SerializedName("channel_id")
    public String channelId = "34";
    @SerializedName("upload_type")
    public String uploadType = "3";
    /**
     * qyUploadAppKey and logo default to empty strings, so they are emitted even when never set.
     */
    @SerializedName("qy_upload_app_key")
    public String qyUploadAppKey = "";
    @SerializedName("logo")
    public String logo = "";

    /**
     * Starts at 4 and, being a primitive, is written out under video_type whenever this object is
     * serialized.
     */
    @Deprecated
    @SerializedName("video_type")
    public int videoType = 4;
}
