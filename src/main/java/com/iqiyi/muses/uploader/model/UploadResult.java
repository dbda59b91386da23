package com.iqiyi.muses.uploader.model;

/**
 * Mutable holder with no validation: the setters accept null and any int, and progress is never
 * checked against totalSize.
 */
public class UploadResult {

    /**
     * Task id.
     */
    private String taskId;
    private String responseBody;

    private String fileUrl;

    /**
     * An int cannot hold a size above 2,147,483,647.
     */
    private int totalSize;

    private int progress;

    private String fileKey;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getProgress() {
        return progress;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
}
