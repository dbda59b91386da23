/*
 * Drives a video upload through HybridCloudManager and saves the entity to the draft store at each
 * stage. upload prepares the PublishParams, and uploadWithHybridCloud saves a starting status and
 * starts the transfer. A HybridCallback then copies the result back onto the same entity, saves a
 * final status and informs the PublishListener. The saved statuses depend on isPreCombine: start
 * is 3 or 1, success is 4 or 1, and failure is 0 or 2.
 */
package com.iqiyi.muses.publish.upload

import com.google.gson.Gson
import com.iqiyi.muses.publish.PublishManager.PublishListener
import com.iqiyi.muses.publish.PublishManager.PublishStage
import com.iqiyi.muses.publish.UploadConfig
import com.iqiyi.muses.publish.convert.MusesLog
import com.iqiyi.muses.publish.convert.PublishEntityConverter
import com.iqiyi.muses.publish.convert.fillBusinessType
import com.iqiyi.muses.publish.convert.fillQYUploadAppKey
import com.iqiyi.muses.publish.data.entity.PublishParams
import com.iqiyi.muses.publish.datahelper.cache.PublishRequester
import com.iqiyi.muses.uploader.hybrid.HybridCloudManager
import com.iqiyi.muses.uploader.model.UploadResult
import app.draft.MusesDraftManager
import org.json.JSONObject
import java.io.File

// 处理上传逻辑
object UploadManager {

    private const val TAG = "MusesUploadManager"

    class HybridCallback(
        private val entity: PublishParams,
        private val coverPath: String?,
        private val client: PublishListener?,
    ) : HybridCloudManager.UploadCallback {
        /**
         * Holds the last progress value that was forwarded; starting at -1 lets the first report,
         * even 0, pass the check below.
         */
        private var progress = -1
        override fun onProgress(progress: Int) {
            MusesLog.log(TAG, "uploadWithHybridCloud.onProgress: $progress")
            // Repeated values are only logged, so the listener hears each change once; for
            // example, reports of 5, 5, 7 forward only 5 and 7.
            if (progress != this.progress) {
                this.progress = progress
                client?.onProgress(progress)
            }
        }

        override fun onSuccess(result: UploadResult?) {
            MusesLog.log(TAG, "uploadWithHybridCloud.onSuccess")
            if (result != null) {
                entity.uploadMode = result.uploadMode
                entity.ossType = result.ossType
                entity.objectOrFileId = result.objectOrFileId
                entity.coverFileId = result.coverFileId
                entity.ossVideoUrl = result.ossVideoUrl
                entity.ossCoverUrl = result.ossCoverUrl
                entity.coverPath = coverPath
                // Saved after the result fields and cover path are copied in, so the stored JSON
                // includes them.
                saveEntity(entity, if (entity.isPreCombine) {
                    4
                } else {
                    1
                })
                client?.onResult(PublishEntityConverter.toUploadParams(entity))
            } else {
                // A null result gets the same status choice as onFailure, then an upload-stage
                // error with code 800002.
                saveEntity(entity, if (entity.isPreCombine) {
                    0
                } else {
                    2
                })
                client?.onStage(PublishStage.Upload, 800002, "上传结果为空")
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            MusesLog.log(TAG, "uploadWithHybridCloud.onFail: $code, $msg")
            saveEntity(entity, if (entity.isPreCombine) {
                0
            } else {
                2
            })
            client?.let { client ->
                if (code == 800001) {
                    // 解析失败的结果
                    var fallback = ""
                    var token = ""
                    // A null msg or bad JSON throws here and leaves both fields empty, and
                    // optString returns empty for missing keys, so onError is used only when both
                    // fallback and token are present.
                    try {
                        val json = JSONObject(checkNotNull(msg))
                        fallback = json.optString("fallback")
                        token = json.optString("token")
                    } catch (e: Throwable) {
                    }
                    if (fallback.isNotEmpty() && token.isNotEmpty()) {
                        client.onError(fallback, token)
                    } else {
                        client.onStage(PublishStage.Upload, code, msg)
                    }
                } else {
                    client.onStage(PublishStage.Upload, code, msg)
                }
            }
        }

    }

    /**
     * Serializes the whole entity with Gson and stores it under its draftId with the given status.
     */
    private fun saveEntity(
        musesPublishEntity: PublishParams,
        status: Int
    ) {
        val id = musesPublishEntity.draftId
        val json = Gson().toJson(musesPublishEntity)
        MusesDraftManager.saveMusesPublishData(id, json, status)
    }

    private fun String?.notBlankOrNull(): String? {
        return if (this.isNullOrBlank()) {
            null
        } else {
            this
        }
    }

    /**
     * 使用混合云服务上传
     * @param publishEntity 发布实体
     * @param appKey 用于上传的 App Key
     * @param videoPath 视频路径
     * @param coverPath 封面路径
     * @param extra 上传参数
     * @param ext 额外信息
     * @param client 发布回调监听器
     */
    private fun uploadWithHybridCloud(
        publishEntity: PublishParams,
        appKey: String,
        videoPath: String,
        coverPath: String?,
        extra: String?,
        ext: String?,
        client: PublishListener?
    ): String {
        MusesLog.log(TAG, "uploadWithHybridCloud: $appKey, $videoPath")

        saveEntity(publishEntity, if (publishEntity.isPreCombine) {
            3
        } else {
            1
        })

        // The uploader is initialised before every uploadVideo call, and the String that
        // uploadVideo returns is passed back unchanged to upload's caller.
        HybridCloudManager.initUploader()
        return HybridCloudManager.uploadVideo(
            publishEntity.qyUploadAppKey,
            videoPath,
            coverPath,
            extra,
            ext,
            HybridCallback(
                publishEntity,
                coverPath,
                client,
            )
        )
    }

    /**
     * 配置上传器
     */
    fun uploadList(config: UploadConfig?) {
        // Each config item becomes a key-value Pair; a null config or null items list passes null
        // to configure.
        HybridCloudManager.configure(config?.items?.map { Pair(it.key, it.value) })
    }

    /**
     * 真正执行上传
     * @param publishEntity 视频信息参数
     */
    fun upload(
        isQyUploader: Boolean,
        requester: PublishRequester,
        publishEntity: PublishParams,
        extra: String?,
        ext: String?,
        client: PublishListener?
    ): String {
        // Set before the fill calls, because both do nothing unless isQyUploader is true; the app
        // key is filled first because the business type is looked up by it.
        publishEntity.isQyUploader = isQyUploader
        publishEntity.fillQYUploadAppKey()
        publishEntity.fillBusinessType()
        // A null or blank title becomes empty, and only the first 30 characters are kept; for
        // example, a 45-character title loses its last 15.
        val title = publishEntity.title.notBlankOrNull() ?: ""
        publishEntity.title = title.take(30)
        // File.length() yields 0 when the path does not exist.
        publishEntity.videoSize = File(publishEntity.videoPath).length()
        publishEntity.isQyUploader = isQyUploader
        return uploadWithHybridCloud(
            publishEntity,
            publishEntity.qyUploadAppKey,
            publishEntity.videoPath,
            publishEntity.coverPath,
            extra,
            ext,
            client
        )
    }

}
