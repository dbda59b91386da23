/*
 * Uploads a local video file, and a cover image when one exists, to an object storage bucket,
 * reporting progress, errors and success to a listener and analytics events through reportEvent.
 * Two video paths share one driver: uploadBifrost runs a multipart upload (initiate or resume,
 * upload parts, complete) and takes the video location from the completion, while uploadStandard
 * stores every slice as its own object, sequentially or in parallel, collects each part in
 * finishInfo and then calls finishWithRetry for the final paths. runUpload orders the steps as
 * video, cover, finish and user metadata, and stops at the first failure. setUploadTarget must run
 * before any upload, because the steps read bosUploadParams and objectName with !!. The steps
 * share uploadStartTime, offset, finishInfo, pendingFeed and uploadId as mutable state, and
 * PublishProgressStore keeps one record per objectName so an interrupted upload can resume.
 */
package com.velreren.bos.upload

import android.content.Context
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.progress.PublishProgressStore
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload3.BosRepository
import com.velreren.uploader.exception.UploadException as BceClientException
import com.velreren.upload.error.OssServiceException as BceServiceException
import com.velreren.qyuploader.net.bos.exception.BosNeedWholeRetryException
import com.velreren.uploader.client.BceClientConfig as BosClientConfiguration
import com.velreren.sdk.core.Credentials
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.PartInfo
import com.velreren.qyuploader.net.model.PartSummary
import com.velreren.uploader.slicer.FileSliceByteArray
import com.velreren.uploader.slicer.SliceInfo
import com.velreren.uploader.slicer.TieredFileSlicer
import com.velreren.upload2.BaseUploader
import com.velreren.logger.FileHasher
import com.velreren.logger.FileLogger
import com.velreren.logger.MimeTypes
import com.velreren.logger.Preconditions
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException

class BosUploader(ctx: Context) : BaseUploader(ctx) {
    /**
     * Credentials and target bucket, null until setUploadTarget runs; the upload, cover and
     * reporting code dereferences it with !!, so those steps throw NullPointerException if it was
     * never set.
     */
    private var bosUploadParams: BosUploadParams? = null
    /**
     * Key shared by all objects of one upload: the multipart object key on the bifrost path, the
     * prefix of every slice object on the standard path, the cover key prefix, and the file key of
     * the PublishProgressStore record.
     */
    private var objectName: String? = null
    /**
     * Multipart upload id for the bifrost path, taken from a cached record in listUploadedParts or
     * from initiateMultipartUpload in uploadSlices, and saved to PublishProgressStore so a later
     * run can resume it.
     */
    private var uploadId: String? = null
    /**
     * Budget for BosNeedWholeRetryException in uploadSlices: while it is above zero it is
     * decremented and the exception is rethrown to the caller. It is never reset, so on one
     * instance the first two such exceptions are rethrown and the third is reported as a failure.
     */
    private var retryCount = 2
    /**
     * Slicer that serves the video file as byte slices by index, by byte range, or as head and
     * tail groups; the sequential, parallel and multipart paths all read their slices from it.
     */
    override val fileStore = TieredFileSlicer()

    /**
     * Must be called before checkReady, createUploadTarget or any upload; objectId becomes
     * objectName, which keys every object, part and progress record of this upload.
     */
    fun setUploadTarget(
        bosUploadParams: BosUploadParams,
        objectId: String
    ) {
        this.bosUploadParams = bosUploadParams
        this.objectName = objectId
    }

    /**
     * Setting isCancelled does not interrupt a request in flight; the upload loops check the flag
     * before each slice and between steps, so the current slice finishes first. filePath!! throws
     * if no file was assigned.
     */
    override fun release() {
        isCancelled = true
        UploadEnvManager.uploadingFiles.remove(filePath!!)
    }

    /**
     * On failure the listener gets error code 1, the same code used for a failed video upload, and
     * the upload does not proceed.
     */
    override fun checkReady(): Boolean {
        if (!isUploadParamsValid(bosUploadParams)) {
            FileLogger.logError(businessName!!, TAG, "credentials or target bucket is not ready")
            listener?.onError(1, "credentials or target bucket is not ready")
            return false
        }
        return true
    }

    /**
     * Builds the client configuration from the temporary credentials (access key, secret and
     * session token) and uses the bucket endpoint as region with HTTPS; serverTimeOffset is passed
     * through as the timeout value.
     */
    override fun createUploadTarget(): BosClientConfiguration {
        return BosClientConfiguration().apply {
            credentials = Credentials(
                bosUploadParams!!.bosCredentials!!.accessKeyId,
                bosUploadParams!!.bosCredentials!!.secretAccessKey,
                bosUploadParams!!.bosCredentials!!.sessionToken
            )
            region = bosUploadParams!!.targetBucket!!.endPoint
            protocol = Scheme.HTTPS
            timeout = serverTimeOffset
        }
    }

    /**
     * The bifrost path has no finish step: the location returned by completeMultipartUpload inside
     * uploadSlices is the final video location.
     */
    override fun uploadBifrost() {
        FileLogger.logInfo(businessName!!, TAG, "uploadFeedThroughBifrost")
        runUpload(::uploadVideoBifrost, null)
    }

    /**
     * A new HybridCloudFinishInfo is created for every call, so part records from a previous call
     * are not kept here; uploadVideoHybridCloud refills it from the recorded parts when they can
     * be reused.
     */
    override fun uploadStandard() {
        FileLogger.logInfo(businessName!!, TAG, "uploadFeedThroughHybridCloud")
        finishInfo = HybridCloudFinishInfo()
        // The finish lambda returns true only when finishWithRetry gives a non-null response; a
        // null response or any exception is reported as a failure and returns false, which
        // runUpload turns into error code 1.
        runUpload(::uploadVideoHybridCloud) {
            try {
                val response = finishWithRetry(finishInfo!!)
                if (response != null) {
                    // The finish response supplies both video and cover paths, overwriting the
                    // coverLocation and coverUrl that uploadCover wrote; ossUrl and videoLocation
                    // get the same value, as do coverUrl and coverLocation.
                    pendingFeed!!.ossUrl = response.yunpanPath
                    pendingFeed!!.videoLocation = response.yunpanPath
                    pendingFeed!!.fileId = response.fileId
                    pendingFeed!!.coverUrl = response.coverYunpanPath
                    pendingFeed!!.coverLocation = response.coverYunpanPath
                    pendingFeed!!.coverFileId = response.coverFileId
                    return@runUpload true
                }
                // Speed is file bytes divided by elapsed milliseconds, so the unit is bytes per
                // millisecond: a 10,000,000-byte file finished 4,000 ms after uploadStartTime
                // gives 2500.
                val duration = Preconditions.now() - uploadStartTime
                reportFailure(duration, (File(filePath!!).length() / (Preconditions.now() - uploadStartTime)).toInt(), "finishHybridCloudUpload failure")
                FileLogger.logError(businessName!!, TAG, "finishHybridCloudUpload failure")
            } catch (e: Exception) {
                val duration = Preconditions.now() - uploadStartTime
                reportFailure(duration, (File(filePath!!).length() / (Preconditions.now() - uploadStartTime)).toInt(), "finishHybridCloudUpload exception: " + e.message)
                FileLogger.logError(businessName!!, TAG, "finishHybridCloudUpload exception, message: " + e.message)
            }
            false
        }
    }

    // reports the failure for both the first attempt and the retry attempt
    private fun reportFailure(duration: Long, speed: Int, message: String?) {
        // Both events carry identical data and are marked unsuccessful; they differ only in the
        // type argument, 0 then 1. pendingFeed and bosUploadParams must already be set, or the !!
        // dereferences throw.
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            false,
            filePath,
            duration,
            speed,
            pendingFeed!!.fileId,
            message,
            bosUploadParams!!.targetBucket!!.bucketName
        )
        reportEvent(
            businessName!!,
            pendingFeed!!,
            1,
            false,
            filePath,
            duration,
            speed,
            pendingFeed!!.fileId,
            message,
            bosUploadParams!!.targetBucket!!.bucketName
        )
    }

    /**
     * Uses event type 2, the same type uploadCover reports on success, with speed 0 and no fileId,
     * since a failed cover has no meaningful rate.
     */
    private fun reportCoverFailure(duration: Long, message: String?) {
        reportEvent(
            businessName!!,
            pendingFeed!!,
            2,
            false,
            coverPath,
            duration,
            0,
            null,
            message,
            bosUploadParams!!.targetBucket!!.bucketName
        )
    }

    /**
     * Returns the cover's public location, or null when the upload is cancelled, returns an empty
     * eTag, or throws. runUpload turns null into error code 2, or into code 100 when isCancelled
     * is set. Cover progress goes to listener channel 2 as a percentage.
     */
    private fun uploadCover(config: BosClientConfiguration, key: String): String? {
        if (isCancelled) {
            return null
        }
        // uploadStartTime is shared. After this call, durations reported by the finish step are measured
        // from the cover start.
        uploadStartTime = Preconditions.now()
        FileLogger.logInfo(businessName!!, TAG, "start uploading cover")
        try {
            val file = File(coverPath)
            val eTag = BosRepository.putObject(
                businessName!!,
                bosUploadParams!!.targetBucket!!,
                key,
                config,
                file,
                object : ProgressListener {
                    override fun onProgress(progress: Long, total: Long) {
                        listener?.onProgress(2, progress.toFloat() / total * 100)
                    }
                },
            ).eTag
            // An empty eTag is treated as a failed upload even though the request itself raised no
            // exception.
            return if (eTag.isEmpty()) {
                FileLogger.logError(businessName!!, TAG, "cover uploaded but no eTag fetched")
                reportCoverFailure(Preconditions.now() - uploadStartTime, "noETag")
                null
            } else {
                val location =
                    "https://" + bosUploadParams!!.targetBucket!!.bucketName + "." + bosUploadParams!!.targetBucket!!.endPoint + "/" + key
                pendingFeed!!.coverLocation = location
                pendingFeed!!.coverUrl = location
                FileLogger.logInfo(businessName!!, TAG, "upload cover finish, location: " + location)
                reportEvent(
                    businessName!!,
                    pendingFeed!!,
                    2,
                    true,
                    coverPath,
                    Preconditions.now() - uploadStartTime,
                    (File(coverPath).length() / (Preconditions.now() - uploadStartTime)).toInt(),
                    null,
                    null,
                    bosUploadParams!!.targetBucket!!.bucketName
                )
                // Forces channel 2 to 100 once the cover is stored, since the request's own
                // progress callbacks may stop below it.
                listener?.onProgress(2, 100f)
                location
            }
        } catch (e: BceServiceException) {
            // Every catch branch reports the failure with the time since the cover started and
            // logs it, then falls through to return null; the specific exception types only change
            // the log detail.
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, TAG, "uploadCover BceServiceException, code: " + e.errorCode + ", requestId: " + e.requestId + ", statusCode: " + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message)
        } catch (e: BceClientException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, TAG, "uploadCover BceClientException, message: " + e.message)
        } catch (e: FileNotFoundException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, TAG, "uploadCover FileNotFoundException, message: " + e.message)
        } catch (e: Exception) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, TAG, "uploadCover Exception, message: " + e.message)
        }
        return null
    }

    /**
     * Drives one upload: prepareUpload yields the configuration, upload produces the video
     * location, then the cover and finish steps run. Nothing is reported when prepareUpload
     * returns null. Each failure ends with one listener call and a return, so onSuccess and
     * uploadUserMetadata are reached only when every step succeeded.
     */
    private fun runUpload(
        upload: (BosClientConfiguration) -> String?,
        finish: (() -> Boolean)?
    ) {
        val configuration = prepareUpload()
        if (configuration != null) {
            // The cast throws ClassCastException if prepareUpload returns an object of another
            // type.
            val config = configuration as BosClientConfiguration
            val location = upload(config)
            // An empty location means failure; isCancelled decides between error code 1 for a real
            // failure and code 100 for an abort.
            if (location.isNullOrEmpty() && !isCancelled) {
                FileLogger.logError(businessName!!, TAG, "upload video failed")
                listener?.onError(1, "upload video failed")
            } else if (location.isNullOrEmpty() && isCancelled) {
                FileLogger.logInfo(businessName!!, TAG, "upload video aborted")
                listener?.onError(100, "upload video aborted")
            } else {
                // Without an existing cover file the cover step is skipped and finish, when given,
                // runs directly.
                if (!MimeTypes.isExistingFile(coverPath)) {
                    if (finish != null && !finish()) {
                        listener?.onError(1, "hybridCloudFinishAction failure")
                        return
                    }
                    listener?.onSuccess(pendingFeed!!)
                } else {
                    val suffix = coverPath!!.coverObjectNameSuffix()
                    val coverKey: String
                    // The bifrost channel uses a fixed cover key derived from objectName. Other
                    // channels append the suffix to objectName and store the key as coverFileId
                    // and the suffix in finishInfo for the finish step; this branch relies on
                    // finishInfo, which uploadStandard creates.
                    if (channel == "bifrost") {
                        coverKey = objectName!!.staticCoverObjectKey()
                    } else {
                        coverKey = objectName + suffix
                        pendingFeed!!.coverFileId = coverKey
                        finishInfo!!.coverObjectNameSuffix = suffix
                    }
                    val coverLocation = uploadCover(config, coverKey)
                    if (coverLocation.isNullOrEmpty() && !isCancelled) {
                        FileLogger.logError(businessName!!, TAG, "upload cover failed")
                        listener?.onError(2, "upload cover failed")
                        return
                    }
                    if (coverLocation.isNullOrEmpty() && isCancelled) {
                        FileLogger.logInfo(businessName!!, TAG, "upload cover aborted")
                        listener?.onError(100, "upload cover aborted")
                        return
                    }
                    // finish runs after the cover upload, so the cover paths it writes win over
                    // those set by uploadCover.
                    if (finish != null && !finish()) {
                        listener?.onError(1, "hybridCloudFinishAction failure")
                        return
                    }
                    listener?.onSuccess(pendingFeed!!)
                }
                // Runs only after onSuccess, because every failing branch above returns first.
                uploadUserMetadata()
            }
        }
    }

    // uploads the tail slices first, then the head slices, one after another
    private fun uploadSlicesSequential(config: BosClientConfiguration): String? {
        // Returns a fixed non-empty string on success, so runUpload treats the video as uploaded;
        // the real paths come later from the finish step. Returns null on cancellation, on a
        // missing slice, on an empty eTag or on any exception, reporting a failure except for the
        // first two.
        val src = File(filePath)
        uploadStartTime = Preconditions.now()
        // offset counts only bytes sent in this run; slices skipped as already uploaded add
        // nothing, so the reported speed reflects this run's traffic.
        offset = 0L
        val numOfSlices: Int = fileStore.getSliceCount()
        FileLogger.logInfo(businessName!!, TAG, "file size: " + src.length() + ", numOfSlices: " + numOfSlices)
        try {
            val byteList = fileStore.getTailSlices()
            byteList.forEachIndexed { index, sliceInfo ->
                if (isCancelled) {
                    return null
                }
                // A null slice ends the upload with null and no failure report.
                val sliceObject = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                // A slice is skipped when its "start-end" range string already appears in
                // finishInfo.partInfo, which holds the parts reused from an earlier run.
                val partInFinishInfo =
                    finishInfo!!.partInfo.indexOfFirst { it.range == "${sliceInfo.start}-${sliceInfo.end}" }
                if (partInFinishInfo >= 0) {
                    FileLogger.logInfo(
                        businessName!!,
                        TAG,
                        "tail slice ${index + 1} (${sliceObject.start}-${sliceObject.end}) has uploaded",
                    )
                } else {
                    val range = "${sliceObject.start}-${sliceObject.end}"
                    // Tail slices take the highest part numbers: with 10 slices and 2 tail slices,
                    // tail indexes 0 and 1 become parts 9 and 10.
                    val partNo = numOfSlices - byteList.size + index + 1
                    val slicedObjectKey = "/$partNo/$range"
                    val filePartName = objectName!! + slicedObjectKey
                    FileLogger.logInfo(businessName!!, TAG, "upload tail slice $range")
                    val eTag = BosRepository.putObjectBytes(
                        businessName!!,
                        bosUploadParams!!.targetBucket!!,
                        filePartName,
                        config,
                        sliceObject.bytes,
                        "application/octet-stream",
                        TailSliceListener(index, numOfSlices, byteList, config),
                    ).eTag
                    if (eTag.isEmpty()) {
                        FileLogger.logError(businessName!!, TAG, "slice $range uploaded but no eTag fetched")
                        reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag")
                        return null
                    }
                    FileLogger.logInfo(businessName!!, TAG, "upload part $partNo success")
                    // Each part records its number, object key suffix, range and the slice's
                    // encoded string for the finish step.
                    finishInfo!!.partInfo.add(PartInfo(partNo, slicedObjectKey, range, sliceObject.toEncodedString()))
                    offset += sliceObject.bytes.size
                }
            }
            fileStore.getHeadSlices().forEachIndexed { index, sliceInfo ->
                if (isCancelled) {
                    return null
                }
                val sliceObject = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                val partInFinishInfo =
                    finishInfo!!.partInfo.indexOfFirst { it.range == "${sliceInfo.start}-${sliceInfo.end}" }
                if (partInFinishInfo >= 0) {
                    FileLogger.logInfo(
                        businessName!!,
                        TAG,
                        "head slice ${index + 1} (${sliceObject.start}-${sliceObject.end}) has uploaded",
                    )
                } else {
                    val range = "${sliceObject.start}-${sliceObject.end}"
                    // Head slices are numbered from 1 by position, so with 2 tail slices out of 10
                    // the head slices become parts 1 to 8.
                    val partNo = index + 1
                    val slicedObjectKey = "/$partNo/$range"
                    val filePartName = objectName!! + slicedObjectKey
                    FileLogger.logInfo(businessName!!, TAG, "upload head slice $range")
                    val eTag = BosRepository.putObjectBytes(
                        businessName!!,
                        bosUploadParams!!.targetBucket!!,
                        filePartName,
                        config,
                        sliceObject.bytes,
                        "application/octet-stream",
                        HeadSliceListener(index, config, byteList, numOfSlices),
                    ).eTag
                    if (eTag.isEmpty()) {
                        FileLogger.logError(businessName!!, TAG, "slice $range uploaded but no eTag fetched")
                        reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag")
                        return null
                    }
                    FileLogger.logInfo(businessName!!, TAG, "upload part $partNo success")
                    finishInfo!!.partInfo.add(PartInfo(partNo, slicedObjectKey, range, sliceObject.toEncodedString()))
                    offset += sliceObject.bytes.size
                }
            }
        } catch (e: BceServiceException) {
            // Each catch branch reports the failure with the bytes sent so far and returns null;
            // the branches differ only in log detail.
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo BceServiceException, code: " + e.errorCode + ", requestId: " + e.requestId + ", statusCode: " + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message)
            return null
        } catch (e: BceClientException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo BceClientException, message: " + e.message)
            return null
        } catch (e: FileNotFoundException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo FileNotFoundException, message: " + e.message)
            return null
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo Exception, message: " + e.message)
            return null
        }

        // Tail parts are appended before head parts, so sorting puts partInfo in part-number order
        // before the finish step reads it.
        finishInfo!!.partInfo.sortBy {
            it.partNumber
        }
        // The resume record is dropped once every slice is stored, before the finish step runs.
        PublishProgressStore.deleteByFileKey(objectName!!)
        val duration = Preconditions.now() - uploadStartTime
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            true,
            filePath,
            duration,
            (offset / duration).toInt(),
            pendingFeed!!.fileId,
            null,
            bosUploadParams!!.targetBucket!!.bucketName
        )
        FileLogger.logInfo(businessName!!, TAG, "upload video finish, fileId: " + pendingFeed!!.fileId)
        return "fakeUrl"
    }

    /**
     * Reports whole-file progress on channel 0 as (index + fraction of the current slice) /
     * numOfSlices * 100: tail index 1 of 10 slices, half sent, gives (1 + 0.5) / 10 * 100 = 15.
     */
    private inner class TailSliceListener(
        private val index: Int,
        private val numOfSlices: Int,
        private val byteList: List<SliceInfo>,
        private val config: BosClientConfiguration
    ) : ProgressListener {
        override fun onProgress(progress: Long, total: Long) {
            val finished = index * 1.0f
            val totalProgress: Float = finished / numOfSlices * 100 + progress * 1.0f / total * 100 / numOfSlices
            listener?.onProgress(0, totalProgress)
        }
    }

    /**
     * Offsets the head index by the number of tail slices: with 2 tail slices, head index 0 half
     * sent out of 10 slices gives (2 + 0 + 0.5) / 10 * 100 = 25.
     */
    private inner class HeadSliceListener(
        private val index: Int,
        private val config: BosClientConfiguration,
        private val byteList: List<SliceInfo>,
        private val numOfSlices: Int
    ) : ProgressListener {
        override fun onProgress(progress: Long, total: Long) {
            // the tail slices have already been uploaded before the head slices
            val finished = (byteList.size + index) * 1.0f
            val totalProgress: Float = finished / numOfSlices * 100 + progress * 1.0f / total * 100 / numOfSlices
            listener?.onProgress(0, totalProgress)
        }
    }

    /**
     * Uploads pending slices concurrently. The first pending slice goes alone on the calling
     * thread and its duration sets the permit count; the rest are submitted to uploadExecutor,
     * each taking a permit first. Returns the same fixed string as the sequential path on success
     * and null on cancellation, a missing slice or any failure.
     */
    private fun uploadSlicesParallel(config: BosClientConfiguration): String? {
        val src = File(filePath)
        uploadStartTime = Preconditions.now()
        offset = 0L
        val numOfSlices = fileStore.getSliceCount()
        FileLogger.logInfo(businessName!!, TAG, "file size: " + src.length() + ", numOfSlices: " + numOfSlices)
        try {
            // Already recorded parts are excluded by range string and registered with
            // progressAggregator, with slice index partNumber - 1, so progress starts from the
            // work already done.
            val uploadedSlices = finishInfo!!.partInfo.map {
                it.range
            }.toHashSet()
            val donePartTracker = progressAggregator
            donePartTracker.addUploadedSlices(finishInfo!!.partInfo.map {
                val range = it.range.split("-")
                SliceInfo(range[0].toLong(), range[1].toLong(), it.partNumber - 1)
            })
            val byteList = fileStore.getSlices().filterNot {
                uploadedSlices.contains("${it.start}-${it.end}")
            }
            val times = System.currentTimeMillis()
            // the first slice is uploaded alone to measure the speed
            byteList.firstOrNull()?.let { sliceInfo ->
                val sliceObject = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                // Passing a callback that rethrows makes an exception in the first slice go
                // straight to the catch branches below; a false result from an empty eTag returns
                // null without a failure report.
                if (!uploadSliceParallel(sliceObject, sliceInfo, config) { throw it }) {
                    return null
                }
            }
            val timeElapsed = System.currentTimeMillis() - times
            FileLogger.logInfo(businessName!!, TAG, "first slice consumed time: $timeElapsed")
            // computeParallelism maps the first slice's duration to a permit count: 2,000 ms gives
            // 5 permits, 6,000 ms gives 2.
            uploadExecutor.setPermits(computeParallelism(timeElapsed))
            // The latch counts every pending slice except the first, which is already done; maxOf
            // keeps the count at zero when nothing is pending, since CountDownLatch rejects a
            // negative count.
            val latch = CountDownLatch(maxOf(byteList.size - 1, 0))
            val exceptionHolder = AtomicReference<Exception>()
            // Worker exceptions are stored rather than thrown, because they occur on executor
            // threads; a later exception overwrites an earlier one.
            val pendingHandler: (e: Exception) -> Unit = {
                FileLogger.logError(businessName!!, TAG, "pending exception: " + it.message)
                exceptionHolder.set(it)
            }

            // takeLast(size - 1) yields every pending slice except the first.
            for (sliceInfo in byteList.takeLast(maxOf(byteList.size - 1, 0))) {
                if (isCancelled) {
                    // A cancelled upload returns without waiting on the latch, so tasks already
                    // submitted keep running.
                    return null
                }
                // Acquiring before reading the slice blocks this loop while all permits are in
                // use, which limits both concurrent requests and slice buffers held in memory.
                uploadExecutor.acquire()
                val sliceObject = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                val task = Runnable {
                    if (!uploadSliceParallel(sliceObject, sliceInfo, config, pendingHandler)) {
                        // compareAndSet records a failure without an exception, such as an empty
                        // eTag, only when no exception has been stored yet.
                        exceptionHolder.compareAndSet(null, IOException("slice ${sliceInfo.index} not uploaded"))
                    }
                    latch.countDown()
                    uploadExecutor.release()
                }
                // A failure from an earlier task stops submission here and goes to the catch
                // branches.
                exceptionHolder.get()?.let { throw it }
                uploadExecutor.execute(task)
                FileLogger.logInfo(businessName!!, TAG, "push task ${sliceInfo.index}")
            }
            // Waits for every submitted task, then surfaces any stored failure, so success is
            // declared only when all slices succeeded.
            latch.await()
            exceptionHolder.get()?.let { throw it }
        } catch (e: BceServiceException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo BceServiceException, code: " + e.errorCode + ", requestId: " + e.requestId + ", statusCode: " + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message)
            return null
        } catch (e: BceClientException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo BceClientException, message: " + e.message)
            return null
        } catch (e: FileNotFoundException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo FileNotFoundException, message: " + e.message)
            return null
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadVideo Exception, message: " + e.message)
            return null
        }

        // Workers append parts in completion order, so partInfo is sorted by part number before
        // the finish step.
        finishInfo!!.partInfo.sortBy {
            it.partNumber
        }

        PublishProgressStore.deleteByFileKey(objectName!!)

        val duration = Preconditions.now() - uploadStartTime
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            true,
            filePath,
            duration,
            (offset / duration).toInt(),
            pendingFeed!!.fileId,
            null,
            bosUploadParams!!.targetBucket!!.bucketName
        )
        FileLogger.logInfo(businessName!!, TAG, "upload video finish, fileId: " + pendingFeed!!.fileId)
        FileLogger.logInfo(businessName!!, TAG, "speed: " + (offset / duration).toInt())
        return "fakeUrl"
    }

    /**
     * Uploads one slice as the object objectName/partNo/start-end, with partNo = slice index + 1.
     * Returns true with the part recorded, false on an empty eTag, or false after passing any
     * exception to exceptionCallback, which is the only way an exception leaves it.
     */
    private fun uploadSliceParallel(
        sliceObject: FileSliceByteArray,
        sliceInfo: SliceInfo,
        config: BosClientConfiguration,
        exceptionCallback: (e: Exception) -> Unit
    ): Boolean {
        val range = "${sliceObject.start}-${sliceObject.end}"
        var success = true
        val partNo = sliceInfo.index + 1
        val slicedObjectKey = "/$partNo/$range"
        val filePartName = objectName!! + slicedObjectKey
        FileLogger.logInfo(businessName!!, TAG, "upload slice $range")
        // Registers the slice with progressAggregator before sending, so its progress updates have
        // an entry to go to.
        progressAggregator.addSlice(sliceInfo)
        try {
            val eTag = BosRepository.putObjectBytes(
                businessName!!,
                bosUploadParams!!.targetBucket!!,
                filePartName,
                config,
                sliceObject.bytes,
                "application/octet-stream",
                object : ProgressListener {
                    override fun onProgress(progress: Long, total: Long) {
                        progressAggregator.updateProgress(
                            sliceInfo.index,
                            progress,
                            progress == total,
                        )
                    }
                },
            ).eTag
            if (eTag.isEmpty()) {
                FileLogger.logError(businessName!!, TAG, "slice $range uploaded but no eTag fetched")
                success = false
            } else {
                FileLogger.logInfo(businessName!!, TAG, "upload part $partNo success")
                // Workers add parts concurrently. The lock is the class object, so it serializes
                // partInfo and offset updates across all BosUploader instances.
                synchronized(BosUploader::class.java) {
                    FileLogger.logInfo(businessName!!, TAG, "part $partNo is adding to finish info, size before: ${finishInfo!!.partInfo.size}")
                    finishInfo!!.partInfo.add(PartInfo(partNo, slicedObjectKey, range, sliceObject.toEncodedString()))
                    FileLogger.logInfo(businessName!!, TAG, "part $partNo added to finish info, size after: ${finishInfo!!.partInfo.size}")
                    offset += sliceObject.bytes.size
                }
            }
            return success
        } catch (e: Exception) {
            exceptionCallback(e)
            return false
        }
    }

    /**
     * Multipart upload of all slices as parts 1..numOfSlices, reusing parts that already have an
     * eTag. Returns the location from completeMultipartUpload, null or empty on failure, and
     * rethrows BosNeedWholeRetryException while retryCount allows. retry allows one restart on
     * NoSuchUpload, because the restart passes false.
     */
    private fun uploadSlices(config: BosClientConfiguration, uploadedParts: List<PartSummary>, retry: Boolean): String? {
        uploadStartTime = Preconditions.now()
        offset = 0L
        try {
            // a new multipart upload is started unless a previous one can be continued
            if (uploadedParts.isEmpty() || uploadId.isNullOrEmpty()) {
                val initiateMultipartUploadResponse = BosRepository.initiateMultipartUpload(
                    businessName!!,
                    bosUploadParams!!.targetBucket!!,
                    objectName!!,
                    config,
                )
                uploadId = initiateMultipartUploadResponse.uploadId
                FileLogger.logInfo(businessName!!, TAG, "initiateMultipartUploadResponse success, uploadId: " + uploadId)
                // Records the new upload id with the file hash under objectName, so an interrupted
                // run can find it through listUploadedParts.
                PublishProgressStore.insert(
                    CachedUploadRecord(
                        objectName!!,
                        "bifrost",
                        uploadId ?: "",
                        FileHasher.hash(File(filePath!!)),
                        -1,
                        null,
                        uploadStartTime,
                    ),
                )
            }

            val file = File(this.filePath)
            val numOfSlices: Int = fileStore.getSliceCount()
            FileLogger.logInfo(businessName!!, TAG, "file size: " + file.length() + ", numOfSlices: " + numOfSlices)
            val partETags: MutableList<PartETag> = ArrayList()
            for (i in 0 until numOfSlices) {
                if (isCancelled) {
                    return null
                }
                // Slice i matches the listed part numbered i + 1; a listed part with an empty eTag
                // is uploaded again.
                val part = uploadedParts.find { it.partNumber - 1 == i }
                if (part != null && part.eTag.isNotEmpty()) {
                    partETags.add(PartETag(part.partNumber, part.eTag))
                    FileLogger.logInfo(businessName!!, TAG, "slice index $i has uploaded")
                    continue
                }
                val sliceObject = fileStore.getSliceByIndex(i) ?: return null
                val bufferedInputStream = ByteArrayInputStream(sliceObject.bytes)
                val uploadPartResponse = BosRepository.uploadPart(
                    businessName!!,
                    bosUploadParams!!.targetBucket!!,
                    objectName!!,
                    config,
                    uploadId!!,
                    bufferedInputStream,
                    sliceObject.end - sliceObject.start + 1L,
                    i + 1,
                    object : ProgressListener {
                        override fun onProgress(progress: Long, total: Long) {
                            // This percentage covers only the current part and restarts at each
                            // part, unlike the whole-file progress of the other paths.
                            listener?.onProgress(0, (progress.toDouble() / total * 100).toFloat())
                        }
                    },
                )
                offset += sliceObject.bytes.size
                partETags.add(uploadPartResponse.getPartETag())
            }
            // partETags is in slice order, because parts are added as the loop runs from 0.
            val response = BosRepository.completeMultipartUpload(
                businessName!!,
                bosUploadParams!!.targetBucket!!,
                objectName!!,
                config,
                uploadId!!,
                partETags,
            )
            val duration = Preconditions.now() - uploadStartTime
            // An empty location is reported as a failure and returned, so runUpload treats the
            // video as failed; the resume record is deleted only on success.
            if (!response.location.isNullOrEmpty()) {
                PublishProgressStore.deleteByFileKey(objectName!!)

                pendingFeed!!.videoLocation = response.location
                pendingFeed!!.ossUrl = response.location
                FileLogger.logInfo(businessName!!, TAG,
                        "completeMultipartUpload success, ossUrl: ${pendingFeed!!.ossUrl}")
                reportEvent(
                    businessName!!,
                    pendingFeed!!,
                    0,
                    true,
                    filePath,
                    duration,
                    (offset / duration).toInt(),
                    pendingFeed!!.fileId,
                    null,
                    bosUploadParams!!.targetBucket!!.bucketName
                )
            } else {
                reportFailure(duration, (offset / duration).toInt(), "noLocation")
            }
            FileLogger.logInfo(businessName!!, TAG, "upload video finish, location: " + response.location)
            return response.location
        } catch (e: BceServiceException) {
            // The resume record is removed on every service exception before the retry decision.
            PublishProgressStore.deleteByFileKey(objectName!!)
            // NoSuchUpload means the stored upload id is not known to the service; restarting with
            // an empty part list forces a new multipart upload and resets uploadStartTime and
            // offset.
            if (retry && e.errorCode == "NoSuchUpload") {
                FileLogger.logInfo(businessName!!, TAG, "NoSuchUpload, uploadId: $uploadId, objectKey: $objectName, will retry.")
                return uploadSlices(config, emptyList(), false)
            } else {
                reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
                FileLogger.logError(businessName!!, TAG, "uploadSlices BceServiceException, code: " + e.errorCode + ", requestId: " + e.requestId + ", statusCode: " + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message)
            }
        } catch (e: BosNeedWholeRetryException) {
            if (retryCount > 0) {
                retryCount--
                FileLogger.logError(businessName!!, TAG, "uploadSlices BosNeedWholeRetryException, retry original channel. message: " + e.message)
                // tell outside to retry the whole process, original channel
                throw e
            } else {
                reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
                FileLogger.logError(businessName!!, TAG, "uploadSlices BosNeedWholeRetryException, message: " + e.message)
            }
        } catch (e: BceClientException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadSlices BceClientException, message: " + e.message)
        } catch (e: IOException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadSlices IOException, message: " + e.message)
        } catch (e: JSONException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadSlices JSONException, message: " + e.message)
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, TAG, "uploadSlices Exception, message: " + e.message)
        }
        // Every handled failure ends here with null; only the BosNeedWholeRetryException rethrow
        // leaves differently.
        return null
    }

    /**
     * Lists parts of a previous upload first; if release cancelled in between, no upload is
     * started.
     */
    private fun uploadVideoBifrost(config: BosClientConfiguration): String? {
        val uploadedParts = listUploadedParts(config)
        return if (!isCancelled) {
            uploadSlices(config, uploadedParts, true)
        } else {
            null
        }
    }

    private fun listUploadedParts(config: BosClientConfiguration): List<PartSummary> {
        // try to continue previous interrupted upload
        val cachedRecord = PublishProgressStore.findFirstByFileKey(objectName!!)
        // A record with an upload id sets uploadId even when listing fails; uploadSlices then gets
        // an empty list and starts a new upload, replacing it.
        if (cachedRecord != null && !cachedRecord.uploadId.isNullOrEmpty()) {
            uploadId = cachedRecord.uploadId
            try {
                val listPartsResponse = BosRepository.listParts(
                    businessName!!,
                    bosUploadParams!!.targetBucket!!,
                    objectName!!,
                    config,
                    uploadId!!,
                )
                FileLogger.logInfo(businessName!!, TAG, "list parts: ${listPartsResponse.parts.joinToString { it.partNumber.toString() }}")
                // Exceptions other than the two caught types propagate to uploadVideoBifrost and
                // its callers.
                return listPartsResponse.parts
            } catch (e: BceServiceException) {
                // A listing failure is only logged: the empty list returned makes uploadSlices
                // start a new multipart upload, whose outcome reaches the listener.
                FileLogger.logError(businessName!!, TAG, "getUploadedPartsBifrost BceServiceException, code: " + e.errorCode + ", requestId: " + e.requestId + ", statusCode: " + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message)
            } catch (e: BceClientException) {
                FileLogger.logError(businessName!!, TAG, "getUploadedPartsBifrost BceClientException, message: " + e.message)
            }
            return ArrayList()
        }
        return ArrayList()
    }

    /**
     * Maps the first slice's upload time in milliseconds to a parallelism level from 5 down to 1:
     * 2,999 gives 5, 3,000 gives 4, 7,500 or more gives 1.
     */
    fun computeParallelism(timeElapsed: Long): Int {
        return when {
            timeElapsed < 3000 -> 5
            timeElapsed < 3750 -> 4
            timeElapsed < 5000 -> 3
            timeElapsed < 7500 -> 2
            else -> 1
        }
    }

    /**
     * Chooses between reusing recorded parts and starting afresh, then runs the parallel path when
     * isResumable is true and the sequential path otherwise. totalPartNum is set first so the
     * finish step knows the slice count either way.
     */
    private fun uploadVideoHybridCloud(config: BosClientConfiguration): String? {
        val numOfSlices = fileStore.getSliceCount()
        finishInfo!!.totalPartNum = numOfSlices

        if (parts != null) {
            // recorded parts are reused only when they match the current parallel mode
            if (!parts!!.any { it.partNumber == numOfSlices } || isResumable) {
                // Let H mean the records hold a part numbered numOfSlices. Together with the test
                // above, records are discarded exactly when H equals isResumable: parallel mode
                // with such a part, or sequential mode without one. They are reused only for
                // parallel mode without it, or sequential mode with it.
                if (!parts!!.none { it.partNumber == numOfSlices } || !isResumable) {
                    FileLogger.logInfo(businessName!!, TAG, "Inconsistent parallel mode. Discard previous records.")
                    // On discard nothing from parts is copied into finishInfo, so every slice is
                    // uploaded again; the existing progress record is kept.
                    return if (isResumable) uploadSlicesParallel(config) else uploadSlicesSequential(config)
                }
            }
            // Copied parts make both slice loops skip their ranges, so only missing slices are
            // sent.
            for (part in parts!!) {
                finishInfo!!.partInfo.add(part)
            }
        } else {
            // With no recorded parts, a new resume record is stored under objectName with channel
            // "hybridcloud", no upload id and the file hash; it is deleted once all slices are
            // stored.
            PublishProgressStore.insert(
                CachedUploadRecord(
                    objectName!!, "hybridcloud", null, FileHasher.hash(File(filePath)),
                    -1, null, Preconditions.timestamp(),
                ),
            )
        }
        return if (isResumable) uploadSlicesParallel(config) else uploadSlicesSequential(config)
    }

    companion object {
        private const val TAG: String = "BosUploader"
    }
}
