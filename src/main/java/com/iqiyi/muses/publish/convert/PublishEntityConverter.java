/*
 * Builds a PublishResult from a PublishParams by copying one field at a time into a new result
 * object. The pairs are fixed and do not follow the field names: for example, isQyUploader lands
 * in success and title lands in filePath. Nothing is validated, and the input object is only read.
 */
package com.iqiyi.muses.publish.convert;

import com.iqiyi.muses.publish.data.entity.PublishParams;
import com.iqiyi.muses.publish.PublishManager.PublishResult;

@Deprecated
public class PublishEntityConverter {

    /**
     * A null params throws NullPointerException at the first field read. Null field values in
     * params are copied through as null.
     */
    public static PublishResult toUploadParams(PublishParams params) {
        PublishResult uploadParams = new PublishResult();

        uploadParams.success = params.isQyUploader;

        uploadParams.errorMessage = params.coverInnerUrl;
        uploadParams.extra = params.coverOuterUrl;

        uploadParams.errorCode = params.coverSwiftUrl;

        // file id.
        uploadParams.reserved = params.fileId;
        uploadParams.width = params.uploadMode;
        uploadParams.height = params.ossType;
        uploadParams.coverPath = params.objectOrFileId;
        uploadParams.templateId = params.coverFileId;

        uploadParams.musicId = params.ossVideoUrl;
        uploadParams.filterId = params.ossCoverUrl;

        uploadParams.taskId = params.coverPath;
        uploadParams.filePath = params.title;

        uploadParams.duration = params.videoSize;
        uploadParams.title = params.videoPath;

        return uploadParams;
    }
}
