/*
 * Runs video uploads through CloudUploader on background threads and turns SDK callbacks into
 * UploadCallback calls. configure stores business-line keys and calls initUploader, which sets the
 * shared environment and registers every stored key; an upload uses whatever has been registered
 * by then. uploadVideo starts a worker thread, and startUpload on that thread keeps the uploader
 * in uploadTasks under a tag built from the thread id, the same tag uploadVideo returns. The
 * worker removes its entry after calling stop.
 */
package com.iqiyi.muses.uploader.hybrid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.iqiyi.muses.base.MusesContextHolder
import com.iqiyi.muses.base.MusesInfoHolder
import com.iqiyi.muses.uploader.model.UploadResult
import com.iqiyi.muses.uploader.log.logDebug
import com.iqiyi.muses.uploader.log.logInfo
import com.velreren.security.fingerprint.FingerprintManager
import com.velreren.upload.data.model.EnvInfo
import com.velreren.upload.data.model.ModuleInfo
import com.velreren.upload.data.model.PendingFeed
import muses.app.storage.MusesDirs
import file.util.resolveChild
import org.velreren.context.QyContext
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * 混合云管理类
 */
object HybridCloudManager {

    private const val TAG = "HybridCloudManager"
    /**
     * Computed once when the object loads; spaces become underscores, so "Pixel 7 Pro" becomes
     * "Pixel_7_Pro", and a blank model becomes "NUL".
     */
    private val deviceModel: String = Build.MODEL.takeIf { !it.isNullOrBlank() }?.replace(" ", "_") ?: "NUL"

    // 存储外部设置的额外参数 key-businessLine, value-key
    private val extraParams: MutableMap<String, String> = mutableMapOf()

    // 缓存所有任务，key 为由线程 id 生成的任务标签
    private val uploadTasks: MutableMap<String, CloudUploader> = ConcurrentHashMap()

    /**
     * Read from QyContext on each access; distinct from MusesContextHolder.context, which
     * initUploader and getUploadCacheDir use.
     */
    private val context: Context
        get() = QyContext.getAppContext()

    /**
     * Thread id 37 gives "hybrid-cloud-37"; a thread always yields the same tag, which is how
     * uploadTasks entries are later found and removed.
     */
    private fun buildTaskTag(tag: String) = "hybrid-cloud-$tag"

    /**
     * Returns an empty string when there is no context or the log directory cannot be resolved, so
     * EnvInfo always gets a non-null cache path.
     */
    private fun getUploadCacheDir(): String {
        return MusesContextHolder.context?.let { context: Context ->
            MusesDirs.getMusesExternalLogDir(context)?.resolveChild("upload")?.absolutePath
        } ?: ""
    }

    /**
     * Caller-facing results: progress as scaled in uploadVideo, a filled UploadResult on success,
     * and a code with a message on error, cancel or security verification.
     */
    interface UploadCallback {
        fun onProgress(progress: Int)

        fun onSuccess(result: UploadResult?)

        fun onFailure(errorCode: Int, message: String?)
    }

    /**
     * Builds and starts one uploader on the calling thread and returns it, or null if no manager
     * could be built. The task is stored under this thread's tag before start, and a second call
     * on the same thread overwrites the earlier entry.
     */
    fun startUpload(
        uploadAppKey: String,
        videoPath: String,
        extraInfo: String?,
        securityFallback: String?,
        securityToken: String?,
        callback: CloudUploadAdapter,
    ): CloudUploader? {
        val appContext = context

        val uploader = CloudUploader()

        // 保存任务
        val tag = buildTaskTag(Thread.currentThread().id.toString())
        uploadTasks[tag] = uploader

        val isStarted = uploader.start(
            context = appContext,
            uploadAppKey = uploadAppKey,
            pendingUploadVideoPath = videoPath,
            extraInfo = extraInfo,
            securityFallback = securityFallback,
            securityToken = securityToken,
            callback = callback,
        )
        return if (isStarted) {
            uploader
        } else {
            // Still on the same thread, so this recomputes the tag stored above and drops the task
            // that failed to start.
            uploadTasks.remove(buildTaskTag(Thread.currentThread().id.toString()))
            null
        }
    }

    /**
     * 外部上传业务初始化混合云，主动注册业务线
     */
    fun configure(
        moduleInfos: List<Pair<String, String>>?,
    ) {

        // A repeated key overwrites its earlier value; a null list stores nothing but still
        // re-runs initialization.
        moduleInfos?.forEach { (key, value) ->
            extraParams[key] = value
        }

        initUploader()
    }

    /**
     * Throws if MusesContextHolder.context is null. Each call re-sends the environment and
     * re-registers every key stored so far, including keys from earlier configure calls.
     */
    fun initUploader() {
        val context: Context = MusesContextHolder.context!!
        val channel: String = MusesInfoHolder.channel
        val version: String = MusesInfoHolder.appVersion
        val deviceId: String = MusesInfoHolder.androidId
        // These two lookups use the QyContext app context from the property, not the local
        // MusesContextHolder one.
        val qyId: String = QyContext.getQiyiId(this.context) ?: ""
        val dfp: String = FingerprintManager.getInstance().getDfp(this.context) ?: ""
        val serialNumber: String = MusesInfoHolder.serialNumber ?: ""
        val pid: String = MusesInfoHolder.userId ?: ""

        // May be empty when no log directory is available.
        val cacheDir: String = getUploadCacheDir()
        val envInfo =
            EnvInfo(
                context,
                channel,
                version,
                deviceId,
                qyId,
                dfp,
                serialNumber,
                pid,
                cacheDir,
                deviceModel,
            )
        // Test mode is on exactly when MusesInfoHolder.isPrivacyAllowed is false.
        CloudUploader.initEnv(envInfo, !MusesInfoHolder.isPrivacyAllowed)
        logDebug(TAG, "initQYUploader")

        // Each stored pair becomes one registration: the map key is the app key, and the map value
        // goes into ModuleInfo together with oaid and appId, each defaulting to empty.
        for ((key, value) in extraParams) {
            val moduleInfo =
                ModuleInfo(
                    value,
                    MusesInfoHolder.oaid ?: "",
                    MusesInfoHolder.appId ?: "",
                )
            // 注册业务线，传入key和moduleInfo
            CloudUploader.registerModule(key, moduleInfo)
            logDebug(TAG, "initQYUploader, key: $key")
        }
    }

    /**
     * Returns at once with the worker's tag; all results arrive later through callBack. The
     * UploadResult is created per call and filled only in the single-argument onSuccess.
     */
    fun uploadVideo(
        uploadAppKey: String,
        videoPath: String,
        extraInfo: String?,
        securityFallback: String?,
        securityToken: String?,
        callBack: UploadCallback,
    ): String {
        val uploadResult = UploadResult()
        // With extraInfo, type 0 progress is scaled down so that type 2 progress can fill the
        // range above 90.
        val isWithExtraInfo: Boolean = extraInfo.isNullOrEmpty().not()
        val thread =
            thread(name = "hybrid-cloud") {

                val uploader: CloudUploader? =
                    startUpload(
                        uploadAppKey = uploadAppKey,
                        videoPath = videoPath,
                        extraInfo = extraInfo,
                        securityFallback = securityFallback,
                        securityToken = securityToken,
                        callback = object : CloudUploadAdapter() {
                            override fun onProgress(
                                uploadType: Int,
                                progress: Float,
                            ) {
                                logDebug(TAG, "onUploadProgress, $progress")
                                // Worked numbers: type 0 at 50.0 reports 45 with extraInfo and 50
                                // without; type 2 at 50.0 reports 90 + 5 = 95. toInt truncates, so
                                // type 0 at 99.9 with extraInfo reports 89. Any other type reports
                                // nothing.
                                when (uploadType) {
                                    0 -> {
                                        val stageProgress =
                                            if (isWithExtraInfo) {
                                                // 有 extraInfo 时，把上传进度映射到 0 -> 90
                                                (progress * 0.90f).toInt()
                                            } else {
                                                progress.toInt()
                                            }
                                        callBack.onProgress(stageProgress)
                                    }

                                    2 -> {
                                        val stageProgress = (progress * 0.1f).toInt()
                                        callBack.onProgress(90 + stageProgress)
                                    }
                                }
                            }

                            override fun onSuccess(
                                pendingFeed: PendingFeed,
                                businessErrCode: Int,
                                isObjectExist: Boolean,
                                userId: String?,
                                totalSize: Long,
                                closeType: Int,
                                hevcThumbUrl: String?,
                                avcVideoUrl: String?,
                            ) {
                            }

                            // A hybrid upload is recognized only by uploadType equal to
                            // "hybridcloud"; coverFileId is copied only in that case.
                            override fun onSuccess(result: PendingFeed) {
                                logDebug(TAG, "QYUploadManager, onUploadSuccess -> result: ${result.uploadType}, ${result.fileKey}")
                                val isCloudUpload =
                                    result.uploadType == "hybridcloud"
                                if (isCloudUpload) {
                                    // uploadMode is 1 for a hybrid cloud upload and 0 otherwise; the
                                    // id source follows the same split.
                                    uploadResult.uploadMode = 1
                                } else {
                                    uploadResult.uploadMode = 0
                                }
                                uploadResult.ossType = result.ossType
                                val objectOrFileId =
                                    if (isCloudUpload) {
                                        result.hybridTaskId
                                    } else {
                                        result.taskId
                                    }
                                uploadResult.objectOrFileId = objectOrFileId
                                if (isCloudUpload) {
                                    uploadResult.coverFileId = result.coverFileId
                                }
                                // The file key and cover URL are Base64 encoded from their UTF-8
                                // bytes with no line breaks, e.g. "ab" becomes "YWI="; a null
                                // source leaves the field null.
                                uploadResult.ossVideoUrl =
                                    result.fileKey?.let { fileKey ->
                                        Base64
                                            .encode(
                                                fileKey.toByteArray(),
                                                Base64.NO_WRAP,
                                            ).toString(Charsets.UTF_8)
                                    }
                                uploadResult.ossCoverUrl = result.coverUrl?.let { coverUrl ->
                                    Base64
                                        .encode(
                                            coverUrl.toByteArray(),
                                            Base64.NO_WRAP,
                                        ).toString(Charsets.UTF_8)
                                }
                                // Success is forwarded only when the encoded video URL is
                                // non-empty, that is, when fileKey is non-null and non-empty;
                                // otherwise no callback is made from here.
                                if (!TextUtils.isEmpty(uploadResult.ossVideoUrl)) {
                                    callBack.onSuccess(uploadResult)
                                }
                            }

                            override fun onError(
                                errorCode: Int,
                                message: String,
                            ) {
                                logInfo(TAG, "onUploadFailure, errorCode: $errorCode")
                                // Known SDK codes map to fixed strings, e.g. 100 gives "E52003",
                                // and any other code gives "unknown". The numeric code is passed
                                // on, but the SDK's own message is not.
                                val errorMsg =
                                    when (errorCode) {
                                        0 -> "E52000"
                                        1 -> "E52001"
                                        2 -> "E52002"
                                        100 -> "E52003"
                                        101 -> "E52004"
                                        else -> "unknown"
                                    }
                                callBack.onFailure(errorCode, errorMsg)
                            }

                            override fun onCancel(
                                errorCode: Int,
                                message: String,
                            ) {
                                // A cancel reaches the caller as a failure carrying the SDK code
                                // and the fixed string "E51001".
                                callBack.onFailure(errorCode, "E51001")
                            }

                            override fun onSecurityVerificationRequired(
                                fallback: String,
                                token: String,
                            ) {
                                logDebug(TAG, "onRequestSecurityVerification")
                                // Fallback a and token b give {"fallback": "a", "token": "b"},
                                // sent as a failure with code 800001; uploadVideo accepts the same
                                // two values as securityFallback and securityToken.
                                val errorMsg =
                                    (
                                        "{" +
                                            "\"fallback\": " +
                                            "\"" +
                                            fallback +
                                            "\", " +
                                            "\"token\": " +
                                            "\"" +
                                            token +
                                            "\"" +
                                            "}"
                                    )
                                callBack.onFailure(
                                    800001,
                                    errorMsg,
                                )
                            }
                        },
                    )

                // Runs after startUpload returns on this worker thread, and stop is skipped when
                // no uploader was built. The removal uses the worker's own id, matching both the
                // tag startUpload stored and the tag returned below.
                uploader?.stop()
                uploadTasks.remove(buildTaskTag(Thread.currentThread().id.toString()))
            }
        // thread.id is the worker's id, so this equals the tag used inside the worker; the worker
        // may already have removed its entry by the time this tag is returned.
        val tag = buildTaskTag(thread.id.toString(),)
        logDebug(TAG, "uploadVideo, $tag")
        return tag
    }
}
