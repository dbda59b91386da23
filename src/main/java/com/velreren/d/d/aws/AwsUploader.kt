/*
 * Uploads a local video file, and a cover image if one exists, to an object store using the
 * credentials, endpoint and bucket held in uploadParams, then reports the result to listener and
 * through reportEvent. setUploadTarget has to run before checkReady and the upload entry points,
 * since every path dereferences uploadParams and objectId with !!. uploadBifrost drives one
 * multipart upload (initiate, upload parts, complete) whose upload id is kept in
 * PublishProgressStore under objectId, so a later run can list and skip the parts already sent.
 * uploadStandard instead puts every slice as its own object named objectId/partNumber/range,
 * serially or on uploadExecutor depending on isResumable, collects a PartInfo per slice in
 * finishInfo and ends with a finish request. Both routes share the per-run fields uploadId,
 * offset, uploadStartTime and finishInfo, and uploadResource orders the video, cover, finish step
 * and onSuccess.
 */
package com.velreren.d.d.aws

import android.content.Context
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.progress.PublishProgressStore
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload3.AwsRepo
import com.velreren.uploader.exception.UploadException as AwsException
import com.velreren.qyuploader.net.aws.exception.AwsNeedWholeRetryException
import com.velreren.qyuploader.net.aws.exception.AwsRetryOriginalChannelException
import com.velreren.upload.error.OssServiceException as AwsServiceException
import com.velreren.sdk.useragent.UserAgent as AwsClientConfiguration
import com.velreren.sdk.core.Credentials
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.HybridCloudFinishResponse
import com.velreren.qyuploader.net.model.ListPartsResponse
import com.velreren.qyuploader.net.model.PartETag
import com.velreren.qyuploader.net.model.PartInfo
import com.velreren.qyuploader.net.model.PartSummary
import com.velreren.uploader.slicer.FileSliceByteArray
import com.velreren.uploader.slicer.FixedSizeFileSlicer
import com.velreren.uploader.slicer.SliceInfo
import com.velreren.upload2.BaseUploader
import com.velreren.logger.FileHasher
import com.velreren.logger.FileLogger
import com.velreren.logger.MimeTypes
import com.velreren.logger.Preconditions
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException

/**
 * Supplies BaseUploader with a slicer, a client configuration, a readiness check and the two
 * upload routes; the other state used here (isCancelled, pendingFeed, finishInfo, offset and the
 * rest) comes from BaseUploader.
 */
class AwsUploader : BaseUploader {

    companion object {
        /**
         * Used for the client configuration and, lowercased, as the scheme of the cover location
         * string that uploadImage builds.
         */
        private val protocol = Scheme.HTTPS
    }

    /**
     * Null until setUploadTarget runs; isUploadParamsValid in checkReady is the only check before
     * the !! dereferences throughout the class.
     */
    private var uploadParams: AwsUploadParams? = null
    /**
     * Serves three roles: the object key of the multipart upload, the prefix of every hybrid cloud
     * slice key and cover key, and the key of the resume record in PublishProgressStore.
     */
    private var objectId: String? = null
    /**
     * Filled either from the stored record in getUploadedParts or by initiateMultipartUpload;
     * uploadPart and completeMultipartUpload both need it non-null.
     */
    private var uploadId: String? = null

    /**
     * Only the AwsNeedWholeRetryException handler in uploadMultipart decrements this, and nothing
     * here resets it. Starting from 2, the first two such exceptions take the retry branch and the
     * third is reported as a failure.
     */
    private var retryCount = 2

    /**
     * Cuts filePath into fixed-size slices; slice indexes are zero-based, while the part numbers
     * sent to the store are index + 1.
     */
    private val sliceManager = FixedSizeFileSlicer()

    override val fileStore: FixedSizeFileSlicer
        get() = sliceManager

    constructor(ctx: Context) : super(ctx)

    /**
     * A new configuration is built on every call, straight from uploadParams. It throws if the
     * credentials or the target bucket are absent, so checkReady has to pass first.
     */
    override fun createUploadTarget(): AwsClientConfiguration {
        val config = AwsClientConfiguration()
        // The session token travels with the key pair, so all three must be present; otherwise the
        // !! chain throws before any request is made.
        config.credentials = Credentials(
            uploadParams!!.awsCredentials!!.accessKeyId,
            uploadParams!!.awsCredentials!!.secretAccessKey,
            uploadParams!!.awsCredentials!!.sessionToken
        )
        config.region = uploadParams!!.targetBucket!!.endPoint
        config.protocol = protocol
        // The timeout is taken from the server time offset.
        config.timeout = serverTimeOffset
        return config
    }

    /**
     * Stores the target without checking it; validation happens later in checkReady, so a call
     * with incomplete params is only caught there.
     */
    fun setUploadTarget(awsUploadParams: AwsUploadParams, objectId: String) {
        this.uploadParams = awsUploadParams
        this.objectId = objectId
    }

    /**
     * Setting isCancelled does not interrupt a request already in flight. The upload loops check
     * the flag only before starting the next slice or the cover, and then return null, which
     * uploadResource reports as aborted with code 100.
     */
    override fun release() {
        this.isCancelled = true
        UploadEnvManager.uploadingFiles.remove(filePath!!)
    }

    /**
     * On invalid params the error is logged, sent to listener with code 1, and false is returned;
     * no exception is thrown.
     */
    override fun checkReady(): Boolean {
        return if (!isUploadParamsValid(uploadParams)) {
            FileLogger
                .logError(
                    businessName!!,
                    "AwsUploader",
                    "credentials or target bucket is not ready"
                )
            listener?.onError(1, "credentials or target bucket is not ready")
            false
        } else true
    }

    @Throws(Exception::class)
    private fun getUploadedParts(
        config: AwsClientConfiguration
    ): List<PartSummary> {
        // An absent record, or one without an upload id, yields an empty list, which makes
        // uploadMultipart initiate a brand new upload.
        val record =
            PublishProgressStore.findFirstByFileKey(objectId!!)
        if (record == null || record.uploadId.isNullOrEmpty()) {
            return ArrayList()
        }
        // Set as a side effect before listing, so uploadMultipart can reuse this id when parts
        // come back.
        uploadId = record.uploadId

        try {
            val uploadedParts: ListPartsResponse = AwsRepo.listParts(businessName!!, uploadParams!!.targetBucket!!, objectId!!, config, uploadId!!)
            FileLogger.logInfo(
                businessName!!,
                "AwsUploader",
                "list parts: ${uploadedParts.parts.joinToString { it.partNumber.toString() }}"
            )
            return uploadedParts.parts
        } catch (e: AwsServiceException) {
            val msg = "getUploadedParts AwsServiceException"
            FileLogger.logError(
                businessName!!,
                "AwsUploader",
                msg + ", code: " + e.errorCode
                        + ", requestId: " + e.requestId
                        + ", statusCode: " + e.statusCode
                        + ", errorType: " + e.errorType
                        + ", message: " + e.message
            )
        } catch (e: AwsException) {
            val msg = "getUploadedParts AwsClientException"
            FileLogger.logError(
                businessName!!,
                "AwsUploader",
                msg + ", message: " + e.message
            )
        }
        return ArrayList()
    }

    // Parallelism chosen from how long the first slice took (ms)
    fun getMaxParallelConnections(elapsed: Long): Int {
        // Each band excludes its upper bound: 9,999 gives 3 connections, exactly 10,000 gives 2,
        // 14,999 gives 2, and 15,000 or more gives 1. uploadSlicesParallel passes the result to
        // uploadExecutor.setPermits.
        return when {
            elapsed < 10000 -> {
                3
            }
            elapsed < 15000 -> {
                2
            }
            else -> {
                1
            }
        }
    }

    /**
     * No completion block is passed, so once the video and any cover are uploaded, onSuccess
     * follows directly without a finish request.
     */
    override fun uploadBifrost() {
        FileLogger.logInfo(businessName!!, "AwsUploader", "uploadFeedThroughBifrost")
        uploadResource(BifrostUploadReference(), null)
    }

    /**
     * Turns a null result into an empty string; uploadResource then treats empty as a failure or
     * an abort, depending on isCancelled.
     */
    private inner class BifrostUploadReference : Function1<AwsClientConfiguration, String> {
        override fun invoke(config: AwsClientConfiguration): String {
            return uploadVideoBifrost(config) ?: ""
        }
    }

    override fun uploadStandard() {
        FileLogger.logInfo(businessName!!, "AwsUploader", "uploadFeedThroughHybridCloud")
        // A fresh finishInfo is needed before uploading, because the slice uploads, the cover key
        // suffix and HybridCloudFinishAction all write into or read from it.
        finishInfo = HybridCloudFinishInfo()
        uploadResource(HybridCloudUploadReference(), HybridCloudFinishAction())
    }

    private inner class HybridCloudUploadReference : Function1<AwsClientConfiguration, String> {
        override fun invoke(config: AwsClientConfiguration): String {
            return uploadVideoHybridCloud(config) ?: ""
        }
    }

    /**
     * Sends the collected finishInfo through finishWithRetry and, on a response, copies the
     * returned paths and ids into pendingFeed. yunpanPath fills both yunpanPath and ossUrl, and
     * coverYunpanPath fills both coverLocation and coverUrl. A null response or any exception is
     * reported as an upload failure and returns false, which uploadResource turns into onError(1,
     * ...).
     */
    private inner class HybridCloudFinishAction : () -> Boolean {
        override fun invoke(): Boolean {
            try {
                val info = finishInfo!!
                val response: HybridCloudFinishResponse? = finishWithRetry(info)
                if (response != null) {
                    pendingFeed!!.yunpanPath = response.yunpanPath
                    pendingFeed!!.ossUrl = response.yunpanPath
                    pendingFeed!!.fileId = response.fileId
                    pendingFeed!!.coverLocation = response.coverYunpanPath
                    pendingFeed!!.coverUrl = response.coverYunpanPath
                    pendingFeed!!.coverFileId = response.coverFileId
                    return true
                } else {
                    // Speed is the file size divided by the time since uploadStartTime; for
                    // example, 40,000,000 bytes over 20,000 time units gives 2,000. With a cover,
                    // uploadImage reset uploadStartTime last, so the span starts at the cover
                    // upload.
                    reportUploadFailure(
                        Preconditions.now() - uploadStartTime,
                        (File(filePath!!).length() / (Preconditions.now() - uploadStartTime)).toInt(),
                        "finishHybridCloudUpload failure"
                    )
                    FileLogger
                        .logError(
                            businessName!!,
                            "AwsUploader",
                            "finishHybridCloudUpload failure"
                        )
                }
            } catch (e: Exception) {
                reportUploadFailure(
                    Preconditions.now() - uploadStartTime,
                    (File(filePath!!).length() / (Preconditions.now() - uploadStartTime)).toInt(),
                    "finishHybridCloudUpload exception: ${e.message}"
                )
                FileLogger.logError(
                    businessName!!,
                    "AwsUploader",
                    "finishHybridCloudUpload exception, message: ${e.message}"
                )
            }
            return false
        }
    }

    /**
     * Lists the parts that a stored upload id already has before uploading anything; passing retry
     * true allows uploadMultipart one restart after NoSuchUpload.
     */
    @Throws(Exception::class)
    private fun uploadVideoBifrost(
        config: AwsClientConfiguration
    ): String? {
        val uploadedParts = getUploadedParts(config)
        // Cancellation may have happened during the listParts request, so the flag is checked
        // again before any part is sent.
        if (this.isCancelled) {
            return null
        }

        return uploadMultipart(
            config,
            uploadedParts,
            true
        )
    }

    /**
     * Runs initiate, the upload of every missing part, and complete, returning the location or
     * null. Parts listed with a non-empty eTag are reused, so a resumed upload only sends the
     * gaps. Failures are reported and logged here and null is returned, except for the
     * original-channel retry exception, which is rethrown.
     */
    private fun uploadMultipart(
        config: AwsClientConfiguration,
        uploadedParts: List<PartSummary>,
        retry: Boolean
    ): String? {
        // uploadStartTime holds the start mark from now(). Every elapsed time and speed below is
        // now() minus this value.
        this.uploadStartTime = Preconditions.now()
        // offset counts only bytes sent during this call, so skipped parts do not inflate the
        // speed figures.
        this.offset = 0
        try {
            // A new upload is started whenever nothing was listed, even if a stored uploadId
            // exists. The new id is saved with the file hash and start time under objectId, so the
            // next run's getUploadedParts can find it.
            if (uploadedParts.isEmpty() || uploadId.isNullOrEmpty()) {
                val initiateMultipartUploadResponse = AwsRepo.initiateMultipartUpload(businessName!!, uploadParams!!.targetBucket!!, objectId!!, config)
                uploadId = initiateMultipartUploadResponse.uploadId
                FileLogger
                    .logInfo(
                        businessName!!,
                        "AwsUploader",
                        "initiateMultipartUploadResponse success, uploadId: $uploadId"
                    )
                val hashCode = FileHasher.hashOf(File(filePath!!))
                PublishProgressStore.insert(
                    CachedUploadRecord(
                        objectId!!,
                        "bifrost",
                        uploadId ?: "",
                        hashCode,
                        -1,
                        null,
                        uploadStartTime
                    )
                )
            }

            val fileWrapper = File(filePath)
            val numOfSlices = fileStore.getSliceCount()
            FileLogger.logInfo(
                businessName!!, "AwsUploader", "file size: "
                        + fileWrapper.length()
                        + ", numOfSlices: " + numOfSlices
            )
            val parts: MutableList<PartETag> = mutableListOf()
            for (i in 0 until numOfSlices) {
                if (this.isCancelled) {
                    return null
                }
                // Part numbers are index + 1, so slice 0 matches listed part 1.
                val uploadedSlice: PartSummary? = uploadedParts.firstOrNull { it.partNumber - 1 == i }
                if (uploadedSlice != null && uploadedSlice.eTag.isNotEmpty()) {
                    parts.add(PartETag(uploadedSlice.partNumber, uploadedSlice.eTag))
                    FileLogger
                        .logInfo(businessName!!, "AwsUploader", "slice index $i has uploaded")
                    continue
                }

                // A missing slice stops the upload with null and no report; uploadResource then
                // reports it as a failed upload unless cancelled.
                val fileSlice = fileStore.getSliceByIndex(i) ?: return null
                val stream = ByteArrayInputStream(fileSlice.bytes)
                // The length passed is end - start + 1 because slice ends are inclusive; a slice
                // from 0 to 1,048,575 sends 1,048,576 bytes.
                val uploadPartResponse = AwsRepo.uploadPart(
                    businessName!!,
                    uploadParams!!.targetBucket!!, objectId!!, config, uploadId!!,
                    stream, fileSlice.end - fileSlice.start + 1, i + 1,
                    object : ProgressListener {
                        override fun onProgress(currentSize: Long, fullSize: Long) {
                            // Progress is per part, not per file: 300 of 1,200 bytes of the
                            // current part reports 25, and it starts again at 0 for the next part.
                            listener?.onProgress(0,
                                (currentSize.toDouble() / fullSize * 100).toFloat()
                            )
                        }
                    })
                offset += fileSlice.bytes.size
                parts.add(uploadPartResponse.getPartETag())
            }
            // The ETags are in ascending part order, because the loop walks the indexes in order,
            // mixing reused and freshly uploaded parts.
            val completeMultipartUploadResponse = AwsRepo.completeMultipartUpload(businessName!!, uploadParams!!.targetBucket!!, objectId!!, config, uploadId!!, parts)
            // The resume record is deleted only when a location comes back, so any earlier failure
            // leaves it in place for a later resume.
            if (!completeMultipartUploadResponse.location.isNullOrEmpty()) {
                PublishProgressStore.deleteByFileKey(objectId!!)
                pendingFeed!!.ossUrl = completeMultipartUploadResponse.location
                pendingFeed!!.yunpanPath = completeMultipartUploadResponse.location
                FileLogger.logInfo(
                    businessName!!,
                    "AwsUploader",
                    "completeMultipartUpload success, ossUrl: " + pendingFeed!!.ossUrl
                )
            } else {
                reportUploadFailure(
                    Preconditions.now() - uploadStartTime,
                    (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noLocation"
                )
                FileLogger.logError(
                    businessName!!, "AwsUploader",
                    "completeMultipartUpload returned no location"
                )
                return null
            }
            val elapsed = Preconditions.now() - uploadStartTime
            // Speed is the bytes sent in this call divided by the elapsed time; for example,
            // 6,000,000 bytes over 3,000 units gives 2,000.
            reportEvent(
                businessName!!,
                pendingFeed!!,
                0,
                true, filePath,
                elapsed,
                (offset / elapsed).toInt(),
                pendingFeed!!.fileId, null,
                uploadParams!!.targetBucket!!.endPoint
            )
            FileLogger.logInfo(
                businessName!!, "AwsUploader",
                "upload video finish, location: "
                        + completeMultipartUploadResponse.location
            )
            return completeMultipartUploadResponse.location
        } catch (e: AwsNeedWholeRetryException) {
            // With retries left, only the original-channel subtype is rethrown, out through
            // uploadResource to its caller; any other subtype falls through to return null without
            // a report. With no retries left, the failure is reported.
            if (retryCount > 0) {
                retryCount -= 1
                if (e is AwsRetryOriginalChannelException) {
                    FileLogger.logError(
                        businessName!!, "AwsUploader",
                        "uploadSlices AwsNeedWholeRetryException, retry original channel. message: "
                                + e.message
                    )
                    throw e
                }
            } else {
                reportUploadFailure(
                    Preconditions.now() - uploadStartTime,
                    (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
                )
                FileLogger.logError(
                    businessName!!, "AwsUploader",
                    "uploadSlices AwsNeedWholeRetryException, message: " + e.message
                )
            }
        } catch (e: AwsServiceException) {
            // The record is dropped before deciding what to do, so whatever happens next, no later
            // run resumes with this upload id.
            PublishProgressStore.deleteByFileKey(objectId!!)
            // NoSuchUpload gets one restart. The recursive call passes an empty part list to force
            // a new initiate, and retry false so that a second NoSuchUpload is reported instead of
            // looping.
            if (retry && e.errorCode == "NoSuchUpload") {
                FileLogger
                    .logInfo(
                        businessName!!,
                        "AwsUploader",
                        "NoSuchUpload, uploadId: $uploadId, objectKey: $objectId, will retry."
                    )
                return uploadMultipart(config, emptyList(), false)
            } else {
                reportUploadFailure(
                    Preconditions.now() - uploadStartTime,
                    (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
                )
                FileLogger.logError(
                    businessName!!, "AwsUploader",
                    "uploadSlices AwsServiceException, code: " + e.errorCode
                            + ", requestId: " + e.requestId
                            + ", statusCode: " + e.statusCode
                            + ", errorType: " + e.errorType
                            + ", message: " + e.message
                )
            }
        } catch (e: AwsException) {
            // Client errors, IO and JSON errors, and anything else are each reported as a failure
            // under codes 0 and 1, logged with their own tag, and end in the null return below.
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadSlices AwsClientException, message: " + e.message
            )
        } catch (e: IOException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadSlices IOException, message: " + e.message
            )
        } catch (e: JSONException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadSlices JSONException, message: " + e.message
            )
        } catch (e: Exception) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadSlices Exception, message: " + e.message
            )
        }
        return null
    }

    /**
     * Uploads coverPath in one request to objectKey and returns a location built from the scheme,
     * bucket name, endpoint and key, not one returned by the store. Cover progress and events use
     * code 2. Any failure is reported through reportCoverFailure and returns null.
     */
    private fun uploadImage(config: AwsClientConfiguration, objectKey: String): String? {
        if (this.isCancelled) {
            return null
        }

        // Resets the shared start mark, so every timing taken after this point, including those in
        // HybridCloudFinishAction, measures from the cover upload.
        uploadStartTime = Preconditions.now()
        FileLogger.logInfo(businessName!!, "AwsUploader", "start uploading cover")
        try {
            val file = File(coverPath)
            val putObjectResponse = AwsRepo.putFile(businessName!!, uploadParams!!.targetBucket!!, objectKey, config, file,
                object : ProgressListener {
                    override fun onProgress(currentSize: Long, fullSize: Long) {
                        listener?.onProgress(2,
                            currentSize.toFloat() / fullSize * 100
                        )
                    }
                })

            // A response without an eTag counts as a failure even though the request returned.
            if (putObjectResponse.eTag.isEmpty()) {
                FileLogger.logError(
                    businessName!!, "AwsUploader",
                    "cover uploaded but no eTag fetched"
                )
                reportCoverFailure(Preconditions.now() - uploadStartTime, "noETag")
                return null
            }
            // The location is the scheme, "://", the bucket name, a dot, the endpoint, a slash and
            // the key; the scheme is protocol lowercased.
            val coverLocation = (protocol.name.lowercase(Locale.getDefault()) +
                    "://" + uploadParams!!.targetBucket!!.bucketName + '.' + uploadParams!!.targetBucket!!.endPoint + '/' + objectKey)
            pendingFeed!!.coverUrl = coverLocation
            pendingFeed!!.coverLocation = coverLocation
            FileLogger.logInfo(
                businessName!!, "AwsUploader",
                "upload cover finish, location: $coverLocation"
            )
            reportEvent(
                businessName!!,
                pendingFeed!!,
                2,
                true, coverPath,
                Preconditions.now() - uploadStartTime,
                (File(coverPath).length() / (Preconditions.now() - uploadStartTime)).toInt(),
                null, null,
                uploadParams!!.targetBucket!!.endPoint
            )
            // Sends a final 100 after success, whatever the progress callback last reported.
            listener?.onProgress(2, 100f)
            return coverLocation
        } catch (e: AwsServiceException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadCover AwsServiceException, code: " + e.errorCode
                        + ", requestId: " + e.requestId
                        + ", statusCode: " + e.statusCode
                        + ", errorType: " + e.errorType
                        + ", message: " + e.message
            )
        } catch (e: AwsException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadCover AwsClientException, message: " + e.message
            )
        } catch (e: FileNotFoundException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadCover FileNotFoundException, message: " + e.message
            )
        } catch (e: Exception) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadCover Exception, message: " + e.message
            )
        }
        return null
    }

    /**
     * Cover failures are reported with code 2, a speed of 0, and the error text in the message
     * slot.
     */
    private fun reportCoverFailure(elapsed: Long, errorMsg: String?) {
        reportEvent(
            businessName!!,
            pendingFeed!!, 2,
            false, coverPath,
            elapsed, 0, null, errorMsg,
            uploadParams!!.targetBucket!!.endPoint
        )
    }

    /**
     * The same failure goes out twice, under codes 0 and 1. Every caller passes an error message
     * as the third argument, which reportEvent receives right after pendingFeed.fileId.
     */
    private fun reportUploadFailure(elapsed: Long, speed: Int, fileId: String?) {
        reportEvent(
            businessName!!,
            pendingFeed!!, 0,
            false, filePath,
            elapsed, speed, pendingFeed!!.fileId, fileId,
            uploadParams!!.targetBucket!!.endPoint
        )
        reportEvent(
            businessName!!,
            pendingFeed!!, 1,
            false, filePath,
            elapsed, speed, pendingFeed!!.fileId, fileId,
            uploadParams!!.targetBucket!!.endPoint
        )
    }

    /**
     * Runs the chosen upload route, then the cover, then the optional completion block, and ends
     * with onSuccess followed by uploadUserMetadata. Each failure ends the sequence with an
     * onError: 1 for the video or the finish step, 2 for the cover, and 100 when isCancelled is
     * set.
     */
    private fun uploadResource(
        requestBlock: Function1<AwsClientConfiguration, String>,
        completionBlock: (() -> Boolean)?,
    ) {
        // A null from prepareUpload returns without any listener call here.
        val config = (prepareUpload() ?: return) as AwsClientConfiguration
        val url = requestBlock(config)
        // Failure versus abort is decided by isCancelled at this moment, since both routes return
        // an empty string in either case.
        if (url.isNullOrEmpty() && !this.isCancelled) {
            FileLogger.logError(businessName!!, "AwsUploader", "upload video failed")
            listener?.onError(1, "upload video failed")
        } else if (url.isNullOrEmpty() && this.isCancelled) {
            FileLogger.logInfo(businessName!!, "AwsUploader", "upload video aborted")
            listener?.onError(100, "upload video aborted")
        } else {
            // With no cover file, the finish step runs straight away; otherwise the cover upload
            // comes first, because the finish step needs coverObjectNameSuffix in finishInfo.
            if (!MimeTypes.isExistingFile(coverPath)) {
                if (completionBlock != null && !completionBlock()) {
                    listener?.onError(1, "hybridCloudFinishAction failure")
                    return
                }
                listener?.onSuccess(pendingFeed!!)
            } else {
                val suffix = coverPath!!.coverObjectNameSuffix()
                val coverKey: String
                // Only non-bifrost channels touch finishInfo, which uploadStandard creates; the
                // bifrost route uses a key derived from objectId by staticCoverObjectKey.
                if (channel == "bifrost") {
                    coverKey = objectId!!.staticCoverObjectKey()
                } else {
                    // hybrid cloud covers are stored next to the video object
                    coverKey = objectId + suffix
                    pendingFeed!!.coverFileId = coverKey
                    finishInfo!!.coverObjectNameSuffix = suffix
                }
                val coverLocation = uploadImage(config, coverKey)
                if (coverLocation.isNullOrEmpty() && !this.isCancelled) {
                    FileLogger.logError(businessName!!, "AwsUploader", "upload cover failed")
                    listener?.onError(2, "upload cover failed")
                    return
                }
                if (coverLocation.isNullOrEmpty() && this.isCancelled) {
                    FileLogger.logInfo(businessName!!, "AwsUploader", "upload cover aborted")
                    listener?.onError(100, "upload cover aborted")
                    return
                }
                if (completionBlock != null && !completionBlock()) {
                    listener?.onError(1, "hybridCloudFinishAction failure")
                    return
                }
                listener?.onSuccess(pendingFeed!!)
            }
            // Reached only after onSuccess, since every failure branch above returns first.
            uploadUserMetadata()
        }
    }

    /**
     * Uploads the tail slices first and the head slices after, one put per slice, skipping any
     * slice whose range string already appears in finishInfo.partInfo. Each success appends a
     * PartInfo and adds to offset. On success it returns the placeholder "fakeUrl", so
     * uploadResource sees a non-empty string while the real paths come from the finish step; on
     * any failure it reports and returns null.
     */
    private fun uploadSlicesSerial(
        config: AwsClientConfiguration
    ): String? {
        val fileWrapper = File(filePath)
        uploadStartTime = Preconditions.now()
        offset = 0
        val numOfSlices = fileStore.getSliceCount()
        FileLogger.logInfo(
            businessName!!, "AwsUploader", "file size: "
                    + fileWrapper.length() + ", numOfSlices: " + numOfSlices
        )
        try {
            val tailSlices = fileStore.getTailSlices()
            var i = 0
            for (sliceInfo in tailSlices) {
                i++
                if (this.isCancelled) {
                    return null
                }
                // A missing slice returns null without a report; uploadResource then reports it as
                // a failed video upload unless cancelled.
                val sliceResult = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                val isUploaded = finishInfo!!.partInfo.indexOfFirst { partInfo: PartInfo ->
                    partInfo.range == (java.lang.Long.toString(
                        sliceInfo.start
                    ) + "-" + java.lang.Long.toString(sliceInfo.end))
                } >= 0
                if (isUploaded) {
                    FileLogger.logInfo(
                        businessName!!, "AwsUploader", "tail slice "
                                + i + " (" + sliceResult.start + "-"
                                + sliceResult.end + ") has uploaded"
                    )
                    continue
                }

                val range = java.lang.Long.toString(sliceResult.start) + "-" +
                        java.lang.Long.toString(sliceResult.end)
                // Tail slices take the highest part numbers: with 10 slices and 2 tail slices, i =
                // 1 and i = 2 give parts 9 and 10.
                val partNumber = numOfSlices - tailSlices.size + i
                val sliceKey = "/$partNumber/$range"
                // For part 9 covering bytes 8000 to 8999, the key is objectId + "/9/8000-8999".
                val objectKey = objectId!! + sliceKey

                FileLogger.logInfo(
                    businessName!!,
                    "AwsUploader", "upload tail slice $range"
                )
                val putObjectResponse = AwsRepo.putObject(businessName!!, uploadParams!!.targetBucket!!, objectKey, config, sliceResult.bytes,
                    "application/octet-stream", object : ProgressListener {
                        override fun onProgress(currentSize: Long, fullSize: Long) {
                            // Overall progress counts the completed slices plus the fraction of
                            // this one: with 10 slices, i = 1 halfway through gives 0 + 5 = 5.
                            listener?.onProgress(0,
                                (1f * (i - 1) / numOfSlices) * 100
                                        + (currentSize * 1f / fullSize) * 100 / numOfSlices
                            )
                        }
                    })

                if (putObjectResponse.eTag.isEmpty()) {
                    FileLogger.logError(
                        businessName!!, "AwsUploader",
                        "slice $range uploaded but no eTag fetched"
                    )
                    reportUploadFailure(
                        Preconditions.now() - uploadStartTime,
                        (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag"
                    )
                    return null
                }
                FileLogger
                    .logInfo(
                        businessName!!,
                        "AwsUploader", "upload part $partNumber success"
                    )

                finishInfo!!.partInfo.add(PartInfo(partNumber, sliceKey, range, sliceResult.toEncodedString()))
                offset += sliceResult.bytes.size
            }

            var j = 0
            for (sliceInfo in fileStore.getHeadSlices()) {
                j++
                if (this.isCancelled) {
                    return null
                }

                val sliceResult = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                val isUploaded = finishInfo!!.partInfo.firstOrNull { it.range == (sliceInfo.start.toString() + "-" + sliceInfo.end) } != null
                if (isUploaded) {
                    FileLogger.logInfo(
                        businessName!!, "AwsUploader", "head slice "
                                + j + " (" + sliceResult.start + "-"
                                + sliceResult.end + ") has uploaded"
                    )
                    continue
                }

                val range = sliceResult.start.toString() +
                        "-" + sliceResult.end.toString()
                // Head slices are numbered from 1, so with 2 tail slices out of 10, eight head
                // slices would take parts 1 to 8.
                val partNumber = j
                val sliceKey = "/$partNumber/$range"
                val objectKey = objectId!! + sliceKey

                FileLogger.logInfo(
                    businessName!!, "AwsUploader", "upload head slice $range"
                )
                val putObjectResponse = AwsRepo.putObject(businessName!!, uploadParams!!.targetBucket!!, objectKey, config, sliceResult.bytes,
                    "application/octet-stream",
                    object : ProgressListener {
                        override fun onProgress(currentSize: Long, fullSize: Long) {
                            // Head progress is offset by the tail slices already done: with 10
                            // slices and 2 tail slices, j = 1 starts at 20.
                            listener?.onProgress(0,
                                (1f * (tailSlices.size + j - 1) / numOfSlices) * 100
                                        + (currentSize * 1f / fullSize) * 100 / numOfSlices
                            )
                        }
                    })
                if (putObjectResponse.eTag.isEmpty()) {
                    FileLogger.logError(
                        businessName!!, "AwsUploader",
                        "slice $range uploaded but no eTag fetched"
                    )
                    reportUploadFailure(
                        Preconditions.now() - uploadStartTime,
                        (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag"
                    )
                    return null
                }
                FileLogger
                    .logInfo(
                        businessName!!,
                        "AwsUploader", "upload part $partNumber success"
                    )

                finishInfo!!.partInfo.add(PartInfo(partNumber, sliceKey, range, sliceResult.toEncodedString()))
                offset += sliceResult.bytes.size
            }
        } catch (e: AwsServiceException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader", "uploadVideo AwsServiceException, code: "
                        + e.errorCode + ", requestId: " + e.requestId + ", statusCode: "
                        + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message
            )
            return null
        } catch (e: AwsException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(),
                e.message
            )
            FileLogger.logError(
                businessName!!,
                "AwsUploader", "uploadVideo AwsClientException, message: " + e.message
            )
            return null
        } catch (e: FileNotFoundException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadVideo FileNotFoundException, message: " + e.message
            )
            return null
        } catch (e: Exception) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader", "uploadVideo Exception, message: " + e.message
            )
            return null
        }

        // Tail parts were appended before head parts, so sorting by part number restores file
        // order in finishInfo.
        if (finishInfo!!.partInfo.size > 1) {
            finishInfo!!.partInfo.sortWith(compareBy { it.partNumber })
        }
        // The resume record is removed once every slice is up, so a later run starts afresh.
        PublishProgressStore.deleteByFileKey(objectId!!)
        val elapsed = Preconditions.now() - uploadStartTime
        reportEvent(
            businessName!!,
            pendingFeed!!, 0,
            true, filePath,
            elapsed,
            (offset / elapsed).toInt(), pendingFeed!!.fileId, null,
            uploadParams!!.targetBucket!!.endPoint
        )
        FileLogger.logInfo(
            businessName!!, "AwsUploader",
            "upload video finish, fileId: " + pendingFeed!!.fileId
        )
        return "fakeUrl"
    }

    /**
     * Skips slices already in finishInfo, uploads the first remaining slice alone and times it,
     * sets uploadExecutor's permits from that time, then queues the rest as tasks and waits on a
     * latch. Errors from tasks are collected in pendingException and rethrown here, so all
     * reporting happens in this thread's catch blocks. Success returns "fakeUrl", as the serial
     * route does.
     */
    private fun uploadSlicesParallel(
        config: AwsClientConfiguration,
    ): String? {
        val fileWrapper = File(filePath)
        uploadStartTime = Preconditions.now()
        offset = 0
        val numOfSlices = fileStore.getSliceCount()

        FileLogger.logInfo(
            businessName!!, "AwsUploader", "file size: "
                    + fileWrapper.length() + ", numOfSlices: " + numOfSlices
        )
        try {
            // Restored parts are turned back into SliceInfo with index partNumber - 1, so
            // progressAggregator counts them as done; a range "0-1048575" splits into start 0 and
            // end 1048575.
            val uploadedPartRanges = finishInfo!!.partInfo.map { it.range }.toHashSet()
            val uploadedSlices = finishInfo!!.partInfo.map {
                val range = it.range.split("-")
                SliceInfo(range[0].toLong(), range[1].toLong(), it.partNumber - 1)
            }

            progressAggregator.addUploadedSlices(uploadedSlices)
            val sortedSlices = fileStore.getSlices().filterNot {
                uploadedPartRanges.contains(it.start.toString() + "-" + it.end)
            }
            val firstSliceStart = System.currentTimeMillis()
            val firstThreadSliceInfo = sortedSlices.firstOrNull()
            if (firstThreadSliceInfo != null) {
                // the first slice is uploaded alone to measure the connection speed
                val firstSlice = fileStore.getSliceByRange(
                    firstThreadSliceInfo.start, firstThreadSliceInfo.end
                )
                // The error handler rethrows, so an exception here goes straight to the catch
                // blocks below; a false return (no eTag) returns null without a report.
                if (firstSlice == null || !uploadEachSlice(firstSlice, firstThreadSliceInfo, config) { throw it }) {
                    return null
                }
            }
            // Measured in milliseconds with System.currentTimeMillis; if nothing was pending, this
            // is near 0 and maps to 3 permits.
            val firstSliceTime = System.currentTimeMillis() - firstSliceStart
            FileLogger.logInfo(
                businessName!!, "AwsUploader",
                "first slice consumed time: $firstSliceTime"
            )
            uploadExecutor.setPermits(getMaxParallelConnections(firstSliceTime))
            // One count per queued slice: 5 pending slices give a latch of 4, since the first was
            // uploaded above. Every task counts down whether it succeeds or not, because
            // uploadEachSlice catches its own exceptions.
            val latch = CountDownLatch((sortedSlices.size - 1).coerceAtLeast(0))
            val pendingException = AtomicReference<Exception>()
            // Later errors overwrite earlier ones, so the exception finally thrown is the last one
            // recorded.
            val onSliceError = { e: Exception ->
                FileLogger.logError(businessName!!, "AwsUploader", "pending exception: " + e.message)
                pendingException.set(e)
            }
            // takeLast with size - 1 yields every pending slice except the first.
            for (sliceInfo in sortedSlices.takeLast((sortedSlices.size - 1).coerceAtLeast(0))) {
                if (this.isCancelled) {
                    return null
                }
                // A permit is taken before each submission and returned by the task, which caps
                // concurrent puts at the number set above.
                uploadExecutor.acquire()
                val fileSlice = fileStore.getSliceByRange(sliceInfo.start, sliceInfo.end) ?: return null
                val task = Runnable {
                    if (!uploadEachSlice(fileSlice, sliceInfo, config, onSliceError)) {
                        // Keeps any exception already recorded; "noETag" is stored only when
                        // nothing else has failed.
                        pendingException.compareAndSet(null, Exception("noETag"))
                    }
                    latch.countDown()
                    uploadExecutor.release()
                }
                // Stops queuing after the first recorded error; throwing here skips latch.await,
                // so tasks already queued finish without this thread waiting for them.
                pendingException.get()?.let { throw it }
                uploadExecutor.execute(task)
                FileLogger.logInfo(businessName!!, "AwsUploader", "push task " + sliceInfo.index)
            }
            // Waits for all queued tasks, then surfaces any recorded error through the catch
            // blocks.
            latch.await()
            pendingException.get()?.let { throw it }
        } catch (e: AwsServiceException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader", "uploadVideo AwsServiceException, code: "
                        + e.errorCode + ", requestId: " + e.requestId + ", statusCode: "
                        + e.statusCode + ", errorType: " + e.errorType + ", message: " + e.message
            )
            return null
        } catch (e: AwsException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(),
                e.message
            )
            FileLogger.logError(
                businessName!!,
                "AwsUploader", "uploadVideo AwsClientException, message: " + e.message
            )
            return null
        } catch (e: FileNotFoundException) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader",
                "uploadVideo FileNotFoundException, message: " + e.message
            )
            return null
        } catch (e: Exception) {
            reportUploadFailure(
                Preconditions.now() - uploadStartTime,
                (offset / (
                        Preconditions.now() - uploadStartTime
                        )
                        ).toInt(), e.message
            )
            FileLogger.logError(
                businessName!!, "AwsUploader", "uploadVideo Exception, message: " + e.message
            )
            return null
        }
        // Tasks append parts in completion order, so sorting by part number restores file order.
        if (finishInfo!!.partInfo.size > 1) {
            finishInfo!!.partInfo.sortWith(compareBy { it.partNumber })
        }

        PublishProgressStore.deleteByFileKey(objectId!!)
        val elapsed = Preconditions.now() - uploadStartTime
        reportEvent(
            businessName!!,
            pendingFeed!!, 0,
            true, filePath,
            elapsed,
            (offset / elapsed).toInt(), pendingFeed!!.fileId, null,
            uploadParams!!.targetBucket!!.endPoint
        )
        FileLogger.logInfo(
            businessName!!,
            "AwsUploader",
            "upload video finish, fileId: " + pendingFeed!!.fileId
        )
        FileLogger.logInfo(
            businessName!!,
            "AwsUploader",
            "speed: " + (offset / elapsed).toInt()
        )
        return "fakeUrl"
    }

    /**
     * Sets the total part count, reconciles stored parts with the current mode, and picks the
     * serial or parallel route. Restored parts are copied into finishInfo so those slices are
     * skipped. With no stored parts, a new "hybridcloud" record is written with no upload id, the
     * file hash and the current system time.
     */
    @Throws(Exception::class)
    private fun uploadVideoHybridCloud(
        config: AwsClientConfiguration
    ): String? {
        val numOfSlices: Int = fileStore.getSliceCount()
        finishInfo!!.totalPartNum = numOfSlices
        if (parts != null) {
            // serial records contain the last part, parallel ones must not
            val isConsistent = parts!!.any { it.partNumber == numOfSlices } != isResumable
            if (!isConsistent) {
                FileLogger.logInfo(
                    businessName!!, "AwsUploader",
                    "Inconsistent parallel mode. Discard previous records.")
                // finishInfo stays empty on this path, so every slice is sent again, and no new
                // record is written.
                return if (isResumable) {
                    uploadSlicesParallel(config)
                } else {
                    uploadSlicesSerial(config)
                }
            }
            for (partInfo in parts!!) {
                finishInfo!!.partInfo.add(partInfo)
            }
        } else {
            PublishProgressStore.insert(
                CachedUploadRecord(
                    objectId!!,
                    "hybridcloud",
                    null,
                    FileHasher.hashOf(File(filePath)),
                    -1,
                    null,
                    Preconditions.systemTime()
                )
            )
        }
        if (isResumable) {
            return uploadSlicesParallel(config)
        } else {
            return uploadSlicesSerial(
                config
            )
        }
    }

    /**
     * Puts one slice as its own object, feeding byte progress to progressAggregator, and on
     * success appends its PartInfo and adds its size to offset. It returns false without calling
     * onError when no eTag comes back, and calls onError then returns false on an exception, so
     * callers see every failure as false.
     */
    private fun uploadEachSlice(
        fileSlice: FileSliceByteArray, sliceInfo: SliceInfo, config: AwsClientConfiguration,
        onError: (Exception) -> Unit,
    ): Boolean {
        val range = fileSlice.start.toString() + "-" +
                fileSlice.end.toString()
        var isSuccess = true
        // The part number is index + 1, and the key has the same objectId/partNumber/range form as
        // in the serial route.
        val partNumber = sliceInfo.index + 1
        val sliceKey = "/$partNumber/$range"
        val objectKey = objectId!! + sliceKey
        FileLogger.logInfo(businessName!!, "AwsUploader", "upload slice $range")
        // The aggregator learns of the slice before any progress for its index arrives.
        progressAggregator.addSlice(sliceInfo)
        try {
            val putObjectResponse = AwsRepo.putObject(businessName!!,
                uploadParams!!.targetBucket!!, objectKey, config, fileSlice.bytes,
                "application/octet-stream", object : ProgressListener {
                    override fun onProgress(currentSize: Long, fullSize: Long) {
                        // The third argument marks the slice as done once the reported size
                        // reaches the full size.
                        progressAggregator.updateProgress(
                            sliceInfo.index, currentSize, currentSize == fullSize)
                    }
                })

            if (putObjectResponse.eTag.isEmpty()) {
                FileLogger.logError(
                    businessName!!, "AwsUploader",
                    "slice $range uploaded but no eTag fetched"
                )
                isSuccess = false
            } else {
                FileLogger
                    .logInfo(businessName!!, "AwsUploader", "upload part $partNumber success")

                // Parallel tasks share finishInfo.partInfo and offset, so both updates happen
                // under one lock; the lock is the class object, which every AwsUploader instance
                // shares.
                synchronized(AwsUploader::class.java) {
                    FileLogger.logInfo(
                        businessName!!, "AwsUploader",
                        "part $partNumber is adding to finish info, size before: ${finishInfo!!.partInfo.size}")
                    finishInfo!!.partInfo.add(PartInfo(partNumber, sliceKey, range, fileSlice.toEncodedString()))
                    FileLogger.logInfo(
                        businessName!!, "AwsUploader",
                        "part $partNumber added to finish info, size after: ${finishInfo!!.partInfo.size}")
                    offset += fileSlice.bytes.size
                }
            }
            return isSuccess
        } catch (e: Exception) {
            onError(e)
            return false
        }
    }
}
