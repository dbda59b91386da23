/*
 * Gives concrete uploaders a shared flow: initialize copies the business name, channel, feed and
 * file paths from common params, then start sends control to the bifrost or standard upload a
 * subclass implements. prepareUpload is the setup helper for subclasses. It checks the file, asks
 * checkReady, builds the request target, gives the slicer the file and wires a progress tracker to
 * the listener. finishWithRetry, reportEvent and uploadUserMetadata serve the upload later on, and
 * all of them read state that initialize sets.
 */
package com.velreren.upload2

import android.content.Context
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.HybridCloudFinishResponse
import com.velreren.qyuploader.net.model.PartInfo
import com.velreren.qyuploader.net.model.UserMetaParam
import com.velreren.qyuploader.net.param.ResponseError
import com.velreren.qyuploader.net.param.ResponseFailure
import com.velreren.qyuploader.net.param.ResponseSuccess
import com.velreren.upload.UploadListener
import com.velreren.upload3.ParamRepository
import com.velreren.upload3.StatisticsReporter
import com.velreren.sdk.core.RequestConfig
import com.velreren.uploader.concurrent.ConcurrencyLimiter
import com.velreren.uploader.concurrent.SliceProgressTracker
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.config.UploadCommonParams
import com.velreren.upload.data.model.PendingFeed
import com.velreren.uploader.slicer.FileSlicer
import com.velreren.logger.MimeTypes
import com.velreren.logger.FileLogger
import java.io.File

/**
 * 上传执行器基类
 */
abstract class BaseUploader(private val context: Context) {

    companion object {
        /**
         * Number of attempts finishWithRetry makes before giving up.
         */
        private const val FINISH_RETRY_COUNT = 3
    }

    /**
     * Assigned only in prepareUpload; reading it before then throws, since it is lateinit.
     */
    private lateinit var progressUpdateListener: SliceProgressTracker.ProgressListener

    var businessName: String? = null
        protected set

    var channel: String? = null
        protected set

    var pendingFeed: PendingFeed? = null
        protected set

    var filePath: String? = null
        protected set

    var coverPath: String? = null
        protected set

    var listener: UploadListener? = null

    /**
     * Volatile so a write from one thread is seen by other threads, such as the progress callback
     * built in prepareUpload.
     */
    @Volatile
    protected var isCancelled = false

    var serverTimeOffset: Long = 0L

    protected var uploadStartTime: Long = 0L

    protected var offset: Long = 0L

    var isResumable: Boolean = false

    /**
     * Created only in prepareUpload; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var progressAggregator: SliceProgressTracker

    protected val uploadExecutor = ConcurrencyLimiter()

    var parts: List<PartInfo>? = null

    protected var finishInfo: HybridCloudFinishInfo? = null

    abstract fun checkReady(): Boolean

    abstract fun createUploadTarget(): RequestConfig

    abstract val fileStore: FileSlicer

    protected abstract fun uploadStandard()

    protected abstract fun uploadBifrost()

    abstract fun release()

    private fun validateInputs(): Boolean {
        // A missing feed throws IllegalArgumentException here rather than returning false like the
        // file check below.
        require(pendingFeed != null) { "Pending upload feed not set" }
        
        if (!MimeTypes.isExistingFile(filePath)) {
            // businessName is set by initialize; without that call this !! throws.
            FileLogger.logError(businessName!!, "QYBaseUploader", "video file does not exist")
            listener?.onError(1, "video file does not exist")
            return false
        }
        return true
    }

    fun initialize(business: String, params: UploadCommonParams) {
        this.businessName = business
        this.channel = params.uploadType
        this.pendingFeed = params.feed
        this.filePath = params.videoUrl
        this.coverPath = params.coverUrl
    }

    @Throws(Exception::class)
    fun start() {
        // Any channel other than exactly bifrost, null included, takes the standard path.
        if (channel == "bifrost") {
            uploadBifrost()
        } else {
            uploadStandard()
        }
        // Reached only when the chosen upload returns without throwing; filePath must be non-null
        // here or the !! throws.
        UploadEnvManager.uploadingFiles.remove(filePath!!)
    }

    protected fun String.staticCoverObjectKey(): String {
        // Example: "abc.jpg" becomes "sc/abc.jpg".
        return "sc/$this"
    }

    protected fun String.coverObjectNameSuffix(): String {
        // Keeps the text after the last separator, so "/a/b/c.jpg" becomes "/c.jpg"; a string with
        // no separator is kept whole with a slash in front.
        return "/${this.substringAfterLast(File.separator)}"
    }

    @Throws(Exception::class)
    protected fun finishWithRetry(hybridCloudFinishInfo: HybridCloudFinishInfo): HybridCloudFinishResponse? {
        val business = businessName!!
        var lastException: Exception? = null
        
        // The return inside this inline lambda exits finishWithRetry itself, so the first success
        // ends the loop at once.
        repeat(FINISH_RETRY_COUNT) {
            try {
                val fileId = pendingFeed!!.fileId!!
                val response = ParamRepository.finishHybridCloudUpload(
                    businessName!!, 
                    fileId, 
                    hybridCloudFinishInfo
                )
                
                when (response) {
                    is ResponseSuccess -> {
                        return response.successData
                    }
                    is ResponseFailure, 
                    is ResponseError -> {
                        // A failure or error response clears any earlier exception; if the last
                        // attempt ends this way, the method returns null instead of throwing.
                        lastException = null
                    }
                }
            } catch (e: Exception) {
                lastException = e
                FileLogger.logError(
                    business,
                    "retryRequester",
                    "exception: ${e.message}"
                )
            }
        }
        
        // Throws only when the final attempt threw. Exception, exception, failure returns null,
        // but failure, failure, exception throws.
        lastException?.let { throw it }
        return null
    }

    protected fun reportEvent(
        business: String,
        pendingFeed: PendingFeed,
        event: Int,
        success: Boolean,
        filePath: String?,
        partNumber: Long,
        errorCode: Int,
        errorMsg: String?,
        uploadConfig: String?,
        uploadId: String?
    ) {
        // The bifrost channel maps to 0, and every other channel, null included, maps to 1.
        val isBifrost = if (channel == "bifrost") 0 else 1
        val resumable = if (isResumable) 1 else 0
        val videoId = pendingFeed.videoId
        // java.io.File throws NullPointerException on a null path, so a null filePath stops the
        // method before anything is reported.
        val videoFile = File(filePath)
        
        // Code 0 reports a chunk success or error, and 1 only a failed chunk retry. Code 2 reports
        // a file retry on success or a file error otherwise, and 3 a file success, or a file start
        // when success is false. Other codes report nothing.
        when (event) {
            0 -> {
                if (success) {
                    StatisticsReporter.reportChunkSuccess(
                        business, isBifrost, videoId, 
                        videoFile, partNumber, errorCode, errorMsg, resumable, uploadId
                    )
                } else {
                    StatisticsReporter.reportChunkError(
                        business, isBifrost, videoId,
                        videoFile, partNumber, errorCode, errorMsg, resumable, uploadConfig, uploadId
                    )
                }
            }
            1 -> {
                if (!success) {
                    StatisticsReporter.reportChunkRetry(
                        business, isBifrost, videoId,
                        videoFile, partNumber, errorCode, errorMsg, resumable, uploadConfig, uploadId
                    )
                }
            }
            2 -> {
                if (success) {
                    StatisticsReporter.reportFileRetry(
                        business, isBifrost, videoId,
                        videoFile, partNumber, errorCode, uploadId
                    )
                } else {
                    StatisticsReporter.reportFileError(
                        business, isBifrost, videoId,
                        videoFile, partNumber, errorCode, uploadConfig, uploadId
                    )
                }
            }
            3 -> {
                if (success) {
                    // The channel flag is fixed at 1 for event 3 instead of using isBifrost.
                    StatisticsReporter.reportFileSuccess(
                        business, 1, videoId,
                        videoFile, partNumber, errorCode, errorMsg
                    )
                } else {
                    StatisticsReporter.reportFileStart(
                        business, 1, videoId,
                        videoFile, partNumber, errorCode, errorMsg, uploadConfig, uploadId
                    )
                }
            }
        }
        
        // The listener hears every event, including codes that reported nothing.
        listener?.onSuccess(pendingFeed, event, success, filePath, partNumber, errorCode, uploadConfig, uploadId)
    }

    protected fun uploadUserMetadata() {
        // The feed's own uploadType, not channel, picks which id to send; a missing id becomes an
        // empty string. A null feed throws here, outside the try.
        val fileId = if (pendingFeed!!.uploadType == "bifrost") {
            pendingFeed!!.bifrostFileId ?: ""
        } else {
            pendingFeed!!.fileId ?: ""
        }
        
        // Any exception from the lookups or the request below is logged and swallowed, so a
        // metadata problem does not reach the caller.
        try {
            val deviceModel = UploadEnvManager.deviceModel
            val hardwareCode = UploadEnvManager.serialNumber
            val fileTitle = pendingFeed!!.title
            val fileDescription = pendingFeed!!.description
            val latitude = pendingFeed!!.latitude
            val longitude = pendingFeed!!.longitude
            // appContext must be set or this !! throws, which the catch then logs.
            val language = UploadEnvManager.appContext!!.resources.configuration.locale.displayLanguage
            
            val userMeta = UserMetaParam(
                fileId,
                deviceModel,
                hardwareCode,
                fileTitle,
                fileDescription,
                latitude,
                longitude,
                language
            )
            
            val response = ParamRepository.setUserMeta(businessName!!, userMeta)
            
            when (response) {
                is ResponseSuccess -> {
                    FileLogger.logInfo(
                        businessName!!,
                        "QYBaseUploader",
                        "upload user metadata success"
                    )
                }
                is ResponseFailure -> {
                    FileLogger.logInfo(
                        businessName!!,
                        "QYBaseUploader",
                        "upload user metadata fail"
                    )
                }
                is ResponseError -> {
                    FileLogger.logInfo(
                        businessName!!,
                        "QYBaseUploader",
                        "upload user metadata error"
                    )
                }
            }
        } catch (e: Exception) {
            FileLogger.logError(
                businessName!!,
                "QYBaseUploader",
                "upload user metadata exception: ${e.localizedMessage}"
            )
        }
    }

    protected fun prepareUpload(): RequestConfig? {
        // Checks run in a fixed order: the file check, then checkReady, then createUploadTarget. A
        // missing file or a not-ready subclass yields null, but a null feed throws.
        if (!validateInputs()) {
            return null
        }
        
        if (!checkReady()) {
            return null
        }
        
        val config = createUploadTarget()
        // The slicer gets the file before the tracker below reads its length.
        fileStore.file = File(filePath)
        fileStore.tag = businessName
        
        progressUpdateListener = object : SliceProgressTracker.ProgressListener {
            override fun onProgress(progress: Float) {
                if (!isCancelled) {
                    // Progress is capped at 100 and dropped once cancelled.
                    listener?.onProgress(0, progress.coerceAtMost(100f))
                }
            }
        }
        
        // The tracker's total is the file length, or 0 when the slicer has no file.
        progressAggregator = SliceProgressTracker(fileStore.file?.length() ?: 0L)
        progressAggregator.setProgressListener(progressUpdateListener)
        
        return config
    }
}
