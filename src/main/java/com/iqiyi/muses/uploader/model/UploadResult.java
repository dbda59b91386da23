/*
 * Groups six upload values behind getters and setters: an object or file id, cover and video URLs,
 * a cover file id, a storage type and an upload mode. The same six names are also fields of
 * PublishParams.
 */
package com.iqiyi.muses.uploader.model;

/**
 * Mutable holder with no validation: the setters accept null and any int.
 */
public class UploadResult {

    /**
     * Object or file id.
     */
    private String objectOrFileId;
    /**
     * The String fields stay null until set, and the getters return them as stored.
     */
    private String ossCoverUrl;

    private String coverFileId;

    /**
     * ossType and uploadMode read 0 until their setters run, so an unset value looks like a real
     * 0.
     */
    private int ossType;

    private int uploadMode;

    private String ossVideoUrl;

    public String getCoverFileId() {
        return coverFileId;
    }

    public String getOssCoverUrl() {
        return ossCoverUrl;
    }

    public String getObjectOrFileId() {
        return objectOrFileId;
    }

    public int getOssType() {
        return ossType;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public String getOssVideoUrl() {
        return ossVideoUrl;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    public void setOssCoverUrl(String ossCoverUrl) {
        this.ossCoverUrl = ossCoverUrl;
    }

    public void setObjectOrFileId(String objectOrFileId) {
        this.objectOrFileId = objectOrFileId;
    }

    public void setOssType(int ossType) {
        this.ossType = ossType;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public void setOssVideoUrl(String ossVideoUrl) {
        this.ossVideoUrl = ossVideoUrl;
    }
}
