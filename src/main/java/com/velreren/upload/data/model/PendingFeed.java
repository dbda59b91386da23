package com.velreren.upload.data.model;

/**
 * The feed an upload belongs to: what the uploader is told about the video and what it fills in
 * (ids, urls, keys) as the upload goes on.
 */
public class PendingFeed {
    public String fileId;
    public String objectId;
    public String bifrostFileId;
    public String cloudFileId;
    public int fileType;
    public int ossType;
    public String uploadType;
    public String ossUrl;
    public int videoId;
    public String videoUrl;
    public String videoShareUrl;
    public String videoLocation;
    public String coverUrl;
    public String coverShareUrl;
    public String coverLocation;
    public String coverFileId;
    public String yunpanPath;
    public String title;
    public String description;
    public Double latitude;
    public Double longitude;

    /**
     * The uploaded video's address, under the name the upload's callers read it by.
     */
    public String getFileKey() {
        return videoUrl != null ? videoUrl : ossUrl;
    }

    /**
     * The id of the file a hybrid-cloud upload made.
     */
    public String getHybridTaskId() {
        return cloudFileId != null ? cloudFileId : fileId;
    }

    /**
     * The id of the object a direct upload made.
     */
    public String getTaskId() {
        return objectId != null ? objectId : fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoShareUrl(String videoShareUrl) {
        this.videoShareUrl = videoShareUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCoverShareUrl(String coverShareUrl) {
        this.coverShareUrl = coverShareUrl;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }
}
