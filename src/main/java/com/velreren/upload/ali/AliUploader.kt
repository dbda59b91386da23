/*
 * Uploads a video file and an optional cover image to object storage by one of two routes, then
 * tells the listener how it went. uploadBifrost runs a multipart upload. It reuses a stored
 * uploadId and the server's list of finished parts when a progress record exists, uploads the
 * missing slices, completes the upload and puts a presigned URL on pendingFeed. uploadStandard
 * uploads each slice as its own object named objectKey plus "/partNumber/start-end", either in
 * sequence (tail slices, then head slices) or in parallel, and gathers PartInfo entries in
 * finishInfo for a final finish call. Both routes go through runUpload, which uploads the video,
 * then the cover when coverPath is an existing file, then calls onSuccess or onError.
 * setUploadTarget must run first, since nearly every method dereferences uploadParams and
 * objectKey with !!.
 */
package com.velreren.upload.ali

import android.content.Context
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.progress.PublishProgressStore
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload3.AliRepo
import com.velreren.upload.error.OssServiceException
import com.velreren.upload.error.UploadCodeException
import com.velreren.upload.error.UploadException
import com.velreren.upload.error.UploadStatusException
import com.velreren.upload.config2.ClientConfig as AliClientConfiguration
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

class AliUploader(ctx: Context) : BaseUploader(ctx) {
    /**
     * One slicer instance serves every call through fileStore, so slice counts, ranges and bytes
     * all come from the same source.
     */
    private val sliceStore: TieredFileSlicer = TieredFileSlicer()
    /**
     * Starts at 2 and is lowered only in the UploadCodeException handler of the multipart
     * uploadSlices. While it is above zero an UploadStatusException is rethrown to the caller.
     * Once it reaches zero, such errors are reported through reportFailure instead.
     */
    private var retryCount: Int = 2
    /**
     * Set by setUploadTarget. Supplies targetBucket (bucket name and endpoint) and aliCredentials,
     * and checkReady validates it before an upload.
     */
    private var uploadParams: AliUploadParams? = null
    /**
     * Object name of the video. It is also the fileKey of the progress record, the prefix of every
     * per-slice object name and the base of the cover key.
     */
    private var objectKey: String? = null
    /**
     * Multipart upload id. It is copied from the progress record on resume or assigned by
     * initiateMultipartUpload, and every uploadPart and completeMultipartUpload call needs it.
     */
    private var uploadId: String? = null

    companion object {
        /**
         * Used both as the client protocol in createUploadTarget and to build the cover URL, where
         * its lowercased name gives "https".
         */
        private val scheme = Scheme.HTTPS
    }

    /**
     * Returns the same slicer on every access, so the slice layout stays fixed for the whole
     * upload.
     */
    override val fileStore: TieredFileSlicer
        get() = sliceStore

    /**
     * Lists the parts already on the server, then uploads the rest. retry = true allows a single
     * restart if the server no longer knows the stored uploadId. Returns the completed object's
     * location, or null on failure or cancellation.
     */
    private fun uploadVideoBifrost(config: AliClientConfiguration): String? {
        val uploadedSlices = loadUploadedParts(config)
        // Checks for cancellation after the listing request, which can be slow, and before any
        // slice is sent.
        if (isCancelled) return null
        return uploadSlices(config, uploadedSlices, true)
    }

    /**
     * Resumes only when a progress record for objectKey holds a non-empty uploadId. As a side
     * effect it sets this.uploadId from that record, which lets uploadSlices skip initiating a new
     * upload when parts are returned.
     */
    private fun loadUploadedParts(config: AliClientConfiguration): List<PartSummary> {
        val record = PublishProgressStore.findFirstByFileKey(objectKey!!)
        if (record != null && !record.uploadId.isNullOrEmpty()) {
            uploadId = record.uploadId
            try {
                // Part numbers in the result are 1-based. Each part carries the eTag the server
                // stored for it.
                val parts = AliRepo.listParts(businessName!!, uploadParams!!.targetBucket!!, objectKey!!, config, uploadId!!).parts
                FileLogger.logInfo(businessName!!, "AliUploader", "list parts: " + parts.joinToString { it.partNumber.toString() })
                return parts
            } catch (e: OssServiceException) {
                // A listing failure is only logged: the empty list returned makes uploadSlices
                // initiate a new multipart upload, whose outcome reaches the listener.
                FileLogger.logError(
                    businessName!!, "AliUploader",
                    "getUploadedPartsBifrost AliServiceException, code: ${e.errorCode}, requestId: ${e.requestId}, statusCode: ${e.statusCode}, errorType: ${e.errorType}, message: ${e.message}"
                )
            } catch (e: UploadException) {
                FileLogger.logError(businessName!!, "AliUploader", "getUploadedPartsBifrost AliClientException, message: ${e.message}")
            }
        }
        // Returned when there is no record, the record has no uploadId, or listing failed. An
        // empty list makes uploadSlices initiate a fresh upload even if uploadId was just taken
        // from the record.
        return arrayListOf()
    }

    /**
     * Sends slices in index order with part number index + 1, then completes the multipart upload.
     * Returns the location, or null after any caught failure. An UploadStatusException is rethrown
     * while retries remain.
     */
    private fun uploadSlices(config: AliClientConfiguration, uploadedSlices: List<PartSummary>, retry: Boolean): String? {
        // Resets the clock and byte counter behind the elapsed time and speed in every report this
        // method makes.
        uploadStartTime = Preconditions.now()
        offset = 0
        try {
            // Also covers a record whose uploadId came back with no listed parts: a new uploadId
            // replaces it, so nothing is mixed between two uploads.
            if (uploadedSlices.isEmpty() || uploadId.isNullOrEmpty()) {
                uploadId = AliRepo.initiateMultipartUpload(businessName!!, uploadParams!!.targetBucket!!, objectKey!!, config).uploadId
                FileLogger.logInfo(businessName!!, "AliUploader", "initiateMultipartUploadResponse success, uploadId: $uploadId")
                // The record saves the new uploadId with the file's MD5 so a later run can resume.
                // A null uploadId is stored as "", which loadUploadedParts treats as nothing to
                // resume.
                val fileMd5 = FileHasher.md5(File(filePath!!))
                PublishProgressStore.insert(CachedUploadRecord(
                    fileKey = objectKey!!, uploadType = "bifrost", uploadId = uploadId ?: "", md5 = fileMd5,
                    progressIndex = -1, progress = null, keyCreateTime = uploadStartTime
                ))
            }

            val file = File(filePath!!)
            val numOfSlices = fileStore.getSliceCount()
            FileLogger.logInfo(businessName!!, "AliUploader", "file size: ${file.length()}, numOfSlices: $numOfSlices")
            val partETagList = arrayListOf<PartETag>()
            for (index in 0 until numOfSlices) {
                if (isCancelled) return null
                // Converts the 1-based part number to a 0-based slice index. For example, part 3
                // matches index 2.
                val uploadedPart = uploadedSlices.find { it.partNumber - 1 == index }
                // A listed part with an empty eTag is uploaded again rather than reused.
                if (uploadedPart != null && uploadedPart.eTag.isNotEmpty()) {
                    // Reuses the server's eTag so the complete request still lists every part,
                    // including those sent in an earlier run.
                    partETagList.add(PartETag(uploadedPart.partNumber, uploadedPart.eTag))
                    FileLogger.logInfo(businessName!!, "AliUploader", "slice index $index has uploaded")
                } else {
                    // A missing slice ends the upload with null and no failure report. runUpload
                    // then reports error 1, or 100 if cancelled.
                    val slice = fileStore.getSliceByIndex(index) ?: return null
                    val stream = ByteArrayInputStream(slice.bytes)
                    // Slice ranges are inclusive, so the length is end − start + 1. For example,
                    // start 0 and end 1023 give 1024 bytes.
                    val uploadPartResponse = AliRepo.uploadPart(businessName!!, uploadParams!!.targetBucket!!, objectKey!!,
                        config, uploadId!!, stream, slice.end - slice.start + 1, index + 1, object : ProgressListener {
                            override fun onProgress(numBytes: Long, totalBytes: Long) {
                                // Progress is for the current part only, from 0 to 100. For
                                // example, 512 of 1024 bytes gives 50.0, and it starts again at 0
                                // for the next part.
                                val progress = ((numBytes.toDouble() / totalBytes) * 100).toFloat()
                                listener?.onProgress(0, progress)
                            }
                        }
                    )
                    // Counts only bytes sent in this run; reused parts are not added, so the
                    // reported speed covers this run's traffic.
                    offset += slice.bytes.size
                    partETagList.add(uploadPartResponse.getPartETag())
                }
            }
            // partETagList is in ascending part-number order because the loop walks the slice
            // indexes in order.
            val completeMultipartUploadResponse = AliRepo.completeMultipartUpload(
                businessName!!, uploadParams!!.targetBucket!!, objectKey!!, config, uploadId!!, partETagList)
            val location = completeMultipartUploadResponse.location
            // The progress record is removed only when a location comes back; otherwise it stays
            // so the next run can resume.
            if (!location.isNullOrEmpty()) {
                PublishProgressStore.deleteByFileKey(objectKey!!)
                // The presigned URL built from the location becomes both videoUrl and
                // videoLocation of the feed.
                val ossUrl = AliRepo.generatePresignedUrl(businessName!!, uploadParams!!.targetBucket!!, objectKey!!, config, location)
                pendingFeed!!.videoUrl = ossUrl
                pendingFeed!!.videoLocation = ossUrl

                FileLogger.logInfo(businessName!!, "AliUploader", "completeMultipartUpload success, ossUrl: ${pendingFeed!!.videoUrl}")
            }
            val uploadEnd = Preconditions.now()
            if (!location.isNullOrEmpty()) {
                // Speed is offset divided by elapsed time. For example, 6000 bytes over 3 time
                // units gives 2000.
                reportEvent(
                    businessName!!, pendingFeed!!, 0, true, filePath, uploadEnd - uploadStartTime,
                    (offset / (uploadEnd - uploadStartTime)).toInt(), pendingFeed!!.fileId, null, uploadParams!!.targetBucket!!.endPoint
                )
            } else {
                // A completed upload without a location is reported as a failure tagged
                // "noLocation". The null or empty location is still returned, and runUpload treats
                // it as a failure.
                reportFailure(uploadEnd - uploadStartTime, (offset / (uploadEnd - uploadStartTime)).toInt(), "noLocation")
            }
            FileLogger.logInfo(businessName!!, "AliUploader", "upload video finish, location: ${completeMultipartUploadResponse.location}")
            return completeMultipartUploadResponse.location
        } catch (e: UploadCodeException) {
            // Each UploadCodeException uses up one retry. Only UploadStatusException is rethrown;
            // other subtypes fall through to return null without a report while retries remain.
            if (retryCount > 0) {
                retryCount--
                when (e) {
                    is UploadStatusException -> {
                        FileLogger.logError(businessName!!, "AliUploader", "uploadSlices AliNeedWholeRetryException, retry original channel. message: ${e.message}")
                        // uploadVideoBifrost does not catch this, so it propagates out of
                        // runUpload and uploadBifrost to their caller.
                        throw e
                    }
                }
            } else {
                reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
                FileLogger.logError(businessName!!, "AliUploader", "uploadSlices AliNeedWholeRetryException, message: ${e.message}")
            }
        } catch (e: OssServiceException) {
            // Any service error drops the progress record, so a later run starts with a new
            // multipart upload.
            PublishProgressStore.deleteByFileKey(objectKey!!)
            // NoSuchUpload means the stored uploadId is no longer valid. The recursive call passes
            // an empty list, which forces a new initiate, and retry = false, so this restart
            // happens at most once. The call also resets the clock and offset.
            if (retry && e.errorCode == "NoSuchUpload") {
                FileLogger.logInfo(businessName!!, "AliUploader", "NoSuchUpload, uploadId: $uploadId, objectKey: $objectKey, will retry.")
                return uploadSlices(config, emptyList(), false)
            }

            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(
                businessName!!, "AliUploader",
                "uploadSlices AliServiceException, code: ${e.errorCode}, requestId: ${e.requestId}, statusCode: ${e.statusCode}, errorType: ${e.errorType}, message: ${e.message}"
            )
        } catch (e: UploadException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadSlices AliClientException, message: ${e.message}")
        } catch (e: IOException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadSlices IOException, message: ${e.message}")
        } catch (e: JSONException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadSlices JSONException, message: ${e.message}")
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadSlices Exception, message: ${e.message}")
        }
        // Reached after every caught failure that was not rethrown or retried.
        return null
    }

    /**
     * Uses finishInfo.partInfo as the cache of finished parts. It uploads the first pending slice
     * alone to time it, then uploads the rest on uploadExecutor with a permit count chosen from
     * that time. The last error a task records ends the upload. On success it returns the fixed
     * non-empty string "fakeUrl", which runUpload accepts as success.
     */
    private fun uploadSlicesParallel(config: AliClientConfiguration): String? {
        val file = File(filePath!!)
        uploadStartTime = Preconditions.now()
        offset = 0
        val numOfSlices = fileStore.getSliceCount()
        FileLogger.logInfo(businessName!!, "AliUploader", "file size: ${file.length()}, numOfSlices: $numOfSlices")
        try {
            // Load history parts
            val caches = finishInfo!!.partInfo
            // Cached parts are matched by their "start-end" range string, the same format
            // uploadSlice writes.
            val cacheETags = caches.mapTo(hashSetOf()) { it.range }
            // Gives the progress aggregator the slices that are already done. For example, a range
            // "0-1023" with part number 1 becomes SliceInfo(0, 1023, 0).
            progressAggregator.addUploadedSlices(finishInfo!!.partInfo.map {
                val range = it.range.split("-")
                SliceInfo(range[0].toLong(), range[1].toLong(), it.partNumber - 1)
            })
            // Filter out slices which have been uploaded
            val slices = fileStore.getSlices().filterNot { cacheETags.contains("${it.start}-${it.end}") }
            // get time consumption of first task
            val startTime = System.currentTimeMillis()
            // The first pending slice runs on the calling thread. Its onError rethrows, so a
            // failure reaches the catch blocks below directly.
            if (slices.isNotEmpty()) {
                val slice = fileStore.getSliceByRange(slices.first().start, slices.first().end) ?: return null
                // A false return means the slice was sent but no eTag came back. The upload then
                // ends with null and no failure report.
                if (!uploadSlice(slice, slices.first(), config) { throw it }) return null
            }
            // Covers reading and uploading the first slice. With no pending slices this is near
            // zero, which selects the highest parallelism.
            val firstTaskTime = System.currentTimeMillis() - startTime
            FileLogger.logInfo(businessName!!, "AliUploader", "first slice consumed time: $firstTaskTime")
            // For example, a first slice taking 3200 ms sets 4 permits.
            uploadExecutor.setPermits(computeParallelism(firstTaskTime))

            // One count per slice dispatched below. maxOf keeps the count from going negative when
            // nothing is pending.
            val latch = CountDownLatch(maxOf(slices.size - 1, 0))
            // The callback overwrites this with each reported exception. The missing-eTag error is
            // set only if no exception is stored yet.
            val pendingExceptions = AtomicReference<Exception>()
            val callback = { exception: Exception ->
                FileLogger.logError(businessName!!, "AliUploader", "pending exception: ${exception.message}")
                pendingExceptions.set(exception)
            }
            // Cancellation or a missing slice returns null at once without waiting on the latch;
            // tasks already started keep running.
            slices.drop(1).forEach {
                if (isCancelled) return null
                // Blocks until a permit is free, which caps the number of tasks in flight. Each
                // task returns its permit when it finishes.
                uploadExecutor.acquire()
                val slice = fileStore.getSliceByRange(it.start, it.end) ?: return null
                // Stops dispatching as soon as an earlier task has recorded an error. Throwing
                // here skips latch.await.
                val pendingException = pendingExceptions.get()
                if (pendingException != null) {
                    throw pendingException
                }
                uploadExecutor.execute {
                    // On executor threads, errors are recorded through the callback rather than
                    // thrown, so the dispatching thread can see them.
                    if (!uploadSlice(slice, it, config, callback)) {
                        pendingExceptions.compareAndSet(null, IllegalStateException("noETag"))
                    }
                    // uploadSlice catches Exception itself, and this callback does not throw, so
                    // each task reaches countDown and latch.await can return.
                    latch.countDown()
                    uploadExecutor.release()
                }
                FileLogger.logInfo(businessName!!, "AliUploader", "push task ${it.index}")
            }
            // Waits until every dispatched task has finished before checking for a recorded error.
            latch.await()
            val pendingException = pendingExceptions.get()
            if (pendingException != null) {
                throw pendingException
            }
        } catch (e: OssServiceException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(
                businessName!!, "AliUploader",
                "uploadVideo AliServiceException, code: ${e.errorCode}, requestId: ${e.requestId}, statusCode: ${e.statusCode}, errorType: ${e.errorType}, message: ${e.message}"
            )
            return null
        } catch (e: UploadException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo AliClientException, message: ${e.message}")
            return null
        } catch (e: FileNotFoundException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo FileNotFoundException, message: ${e.message}")
            return null
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo Exception, message: ${e.message}")
            return null
        }
        // Parallel tasks add parts in completion order, so the list is sorted by part number
        // before the finish call.
        finishInfo!!.partInfo.sortBy { it.partNumber }
        // The progress record is removed only on success; after a failure it is kept for a later
        // resume.
        PublishProgressStore.deleteByFileKey(objectKey!!)
        val uploadEnd = Preconditions.now()
        reportEvent(
            businessName!!, pendingFeed!!, 0, true, filePath,
            uploadEnd - uploadStartTime, (offset / (uploadEnd - uploadStartTime)).toInt(),
            pendingFeed!!.fileId, null, uploadParams!!.targetBucket!!.endPoint
        )
        FileLogger.logInfo(businessName!!, "AliUploader", "upload video finish, fileId: ${pendingFeed!!.fileId}")
        FileLogger.logInfo(businessName!!, "AliUploader", "speed: ${(offset / (uploadEnd - uploadStartTime)).toInt()}")
        return "fakeUrl"
    }

    /* partNumber from 1 to total,
    *   range slice.start ~ slice.end
    */
    private fun uploadSlice(slice: FileSliceByteArray, info: SliceInfo, config: AliClientConfiguration,
                            onError: (Exception) -> Unit): Boolean {
        // The range is inclusive. Here eTag is not a server value but the object name suffix: for
        // example, slice 2048-3071 with index 2 gives "/3/2048-3071", and the object is named
        // objectKey plus that suffix.
        val range = "${slice.start}-${slice.end}"
        val partNumber = info.index + 1
        val eTag = "/$partNumber/$range"
        val rawETag = objectKey!! + eTag
        FileLogger.logInfo(businessName!!, "AliUploader", "upload slice $range")
        // Registers the slice before sending so the aggregator can include it in overall progress.
        progressAggregator.addSlice(info)
        try {
            val uploadPartResponse = AliRepo.putObject(businessName!!, uploadParams!!.targetBucket!!, rawETag, config,
                slice.bytes, "application/octet-stream", object : ProgressListener {
                    override fun onProgress(numBytes: Long, totalBytes: Long) {
                        // Reports bytes sent for this slice index and marks it done once numBytes
                        // equals totalBytes.
                        progressAggregator.updateProgress(info.index, numBytes, numBytes == totalBytes)
                    }
                }
            )
            // An empty eTag counts as failure: the method returns false without calling onError,
            // and the caller decides what to do.
            if (uploadPartResponse.eTag.isEmpty()) {
                FileLogger.logError(businessName!!, "AliUploader", "slice $range uploaded but no eTag fetched")
                return false
            }
            FileLogger.logInfo(businessName!!, "AliUploader", "upload part $partNumber success")
            // The lock on the class object serializes appends to partInfo and updates to offset
            // from executor threads. The lock is shared by every AliUploader instance.
            synchronized(AliUploader::class.java) {
                FileLogger.logInfo(businessName!!, "AliUploader", "part $partNumber is adding to finish info, size before: ${finishInfo!!.partInfo.size}")
                // Stores the part number, the name suffix, the range and the slice's encoded
                // string, which is later sent with finishInfo.
                finishInfo!!.partInfo.add(PartInfo(partNumber, eTag, range, slice.toEncodedString()))
                FileLogger.logInfo(businessName!!, "AliUploader", "part $partNumber added to finish info, size after: ${finishInfo!!.partInfo.size}")
                offset += slice.bytes.size
            }

        } catch (e: Exception) {
            onError(e)
            return false
        }
        return true
    }

    /**
     * Maps the first slice's duration in milliseconds to a permit count: under 3000 gives 5, under
     * 3750 gives 4, under 5000 gives 3, under 7500 gives 2, otherwise 1. For example, 8000 gives
     * 1.
     */
    fun computeParallelism(time: Long): Int {
        return when {
            time < 3000L -> 5
            time < 3750L -> 4
            time < 5000L -> 3
            time < 7500L -> 2
            else -> 1
        }
    }

    /**
     * Prepares finishInfo, then hands off to the parallel uploader when isResumable is true and to
     * the sequential one otherwise. Both return a non-empty string on success or null.
     */
    private fun uploadVideoHybridCloud(config: AliClientConfiguration): String? {
        // Validate upload parts
        val sliceCount = fileStore.getSliceCount()
        // The finish call receives the total part count, which equals the number of slices.
        finishInfo!!.totalPartNum = sliceCount
        if (parts != null) {
            // A cached set that contains the last part number is taken to come from sequential
            // mode, which uploads the tail parts first, and a set without it is taken to come from
            // parallel mode. When that disagrees with isResumable, the cached parts are not
            // imported into finishInfo and the upload starts over.
            if (parts!!.any { it.partNumber == sliceCount } == isResumable) {
                // has uploaded with inconsistent configuration, discard previous records
                FileLogger.logInfo(businessName!!, "AliUploader", "Inconsistent parallel mode. Discard previous records.")
                // upload slices
                return if (isResumable) uploadSlicesParallel(config) else uploadSlices(config)
            }
            // import uploaded slices to list
            for (item in parts!!) {
                // Imported parts are skipped by both upload modes, because they match slices by
                // range against finishInfo.partInfo.
                finishInfo!!.partInfo.add(item)
            }
        } else {
            // Save new item
            PublishProgressStore.insert(CachedUploadRecord(
                fileKey = objectKey!!, uploadType = "hybridcloud", uploadId = null, md5 = FileHasher.md5(File(filePath!!)), progressIndex = -1,
                progress = null, keyCreateTime = Preconditions.timestamp()
            ))
        }
        // upload slices
        return if (isResumable) uploadSlicesParallel(config) else uploadSlices(config)
    }

    /**
     * Uploads the tail slices first, numbered from the end, then the head slices numbered from 1.
     * Any slice whose range is already in finishInfo.partInfo is skipped. Returns "fakeUrl" on
     * success, or null on failure or cancellation.
     */
    private fun uploadSlices(config: AliClientConfiguration): String? {
        val file = File(filePath!!)
        uploadStartTime = Preconditions.now()
        offset = 0
        val numOfSlices = fileStore.getSliceCount()
        FileLogger.logInfo(businessName!!, "AliUploader", "file size: ${file.length()}, numOfSlices: $numOfSlices")
        try {
            val tailSlices = fileStore.getTailSlices()
            tailSlices.forEachIndexed { index, slice ->
                if (isCancelled) return null
                val byteArraySlice = fileStore.getSliceByRange(slice.start, slice.end) ?: return null
                if (finishInfo!!.partInfo.any { it.range == "${slice.start}-${slice.end}" }) {
                    FileLogger.logInfo(businessName!!, "AliUploader", "tail slice ${index + 1} (${byteArraySlice.start}-${byteArraySlice.end}) has uploaded")
                } else {
                    val range = "${byteArraySlice.start}-${byteArraySlice.end}"
                    // Tail slices take the last part numbers. For example, with 10 slices and 3
                    // tail slices, indexes 0 to 2 become parts 8 to 10.
                    val partNumber = (numOfSlices - tailSlices.size + index + 1)
                    val eTag = "/$partNumber/$range"
                    val rawETag = objectKey!! + eTag
                    FileLogger.logInfo(businessName!!, "AliUploader", "upload tail slice $range")

                    val uploadPartResponse = AliRepo.putObject(businessName!!, uploadParams!!.targetBucket!!, rawETag, config,
                        byteArraySlice.bytes, "application/octet-stream", object : ProgressListener {
                            override fun onProgress(numBytes: Long, totalBytes: Long) {
                                // Overall progress across all slices. For example, with 10 slices,
                                // tail index 1 half sent gives 10 + 5 = 15. Skipped earlier
                                // indexes count as done.
                                val progress = (index * 1.0f / numOfSlices * 100) + (numBytes * 1.0f / totalBytes * 100 / numOfSlices)
                                listener?.onProgress(0, progress)
                            }
                        }
                    )
                    // A missing eTag ends the upload with a "noETag" failure report. Parts added
                    // so far stay in finishInfo.
                    if (uploadPartResponse.eTag.isEmpty()) {
                        FileLogger.logError(businessName!!, "AliUploader", "slice $range uploaded but no eTag fetched")
                        reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag")
                        return null
                    }
                    FileLogger.logInfo(businessName!!, "AliUploader", "upload part $partNumber success")
                    finishInfo!!.partInfo.add(PartInfo(partNumber, eTag, range, byteArraySlice.toEncodedString()))
                    // Counts only bytes sent in this run, so the speed leaves out parts that were
                    // skipped.
                    offset += byteArraySlice.bytes.size
                }
            }

            fileStore.getHeadSlices().forEachIndexed { index, slice ->
                if (isCancelled) return null
                val byteArraySlice = fileStore.getSliceByRange(slice.start, slice.end) ?: return null
                if (finishInfo!!.partInfo.any { it.range == "${slice.start}-${slice.end}" }) {
                    FileLogger.logInfo(businessName!!, "AliUploader", "head slice ${index + 1} (${byteArraySlice.start}-${byteArraySlice.end}) has uploaded")
                } else {
                    val range = "${byteArraySlice.start}-${byteArraySlice.end}"
                    // Head slices are numbered from 1, below the tail numbers set above.
                    val partNumber = (index + 1)
                    val eTag = "/$partNumber/$range"
                    val rawETag = objectKey!! + eTag
                    FileLogger.logInfo(businessName!!, "AliUploader", "upload head slice $range")

                    val uploadPartResponse = AliRepo.putObject(businessName!!, uploadParams!!.targetBucket!!, rawETag, config,
                        byteArraySlice.bytes, "application/octet-stream", object : ProgressListener {
                            override fun onProgress(numBytes: Long, totalBytes: Long) {
                                // Head progress starts after all tail slices. For example, with 3
                                // tail slices of 10, head index 0 half sent gives 30 + 5 = 35.
                                val progress = ((tailSlices.size + index) * 1.0f / numOfSlices * 100) +
                                        (numBytes * 1.0f / totalBytes * 100 / numOfSlices)
                                listener?.onProgress(0, progress)
                            }
                        }
                    )
                    if (uploadPartResponse.eTag.isEmpty()) {
                        FileLogger.logError(businessName!!, "AliUploader", "slice $range uploaded but no eTag fetched")
                        reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), "noETag")
                        return null
                    }
                    FileLogger.logInfo(businessName!!, "AliUploader", "upload part $partNumber success")
                    finishInfo!!.partInfo.add(PartInfo(partNumber, eTag, range, byteArraySlice.toEncodedString()))
                    offset += byteArraySlice.bytes.size
                }
            }
        } catch (e: OssServiceException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(
                businessName!!, "AliUploader",
                "uploadVideo AliServiceException, code: ${e.errorCode}, requestId: ${e.requestId}, statusCode: ${e.statusCode}, errorType: ${e.errorType}, message: ${e.message}"
            )
            return null
        } catch (e: UploadException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo AliClientException, message: ${e.message}")
            return null
        } catch (e: FileNotFoundException) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo FileNotFoundException, message: ${e.message}")
            return null
        } catch (e: Exception) {
            reportFailure(Preconditions.now() - uploadStartTime, (offset / (Preconditions.now() - uploadStartTime)).toInt(), e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadVideo Exception, message: ${e.message}")
            return null
        }
        // Tail parts were added before head parts, so sorting puts the list in part-number order
        // for the finish call.
        finishInfo!!.partInfo.sortBy { it.partNumber }
        PublishProgressStore.deleteByFileKey(objectKey!!)
        val uploadEnd = Preconditions.now()
        reportEvent(
            businessName!!, pendingFeed!!, 0, true, filePath,
            uploadEnd - uploadStartTime, (offset / (uploadEnd - uploadStartTime)).toInt(),
            pendingFeed!!.fileId, null, uploadParams!!.targetBucket!!.endPoint
        )
        FileLogger.logInfo(businessName!!, "AliUploader", "upload video finish, fileId: ${pendingFeed!!.fileId}")
        return "fakeUrl"
    }

    /**
     * Sends the same failure figures twice, as report type 0 and again as type 1.
     */
    private fun reportFailure(usedTime: Long, speed: Int, message: String?) {
        reportEvent(
            businessName!!, pendingFeed!!, 0, false, filePath,
            usedTime, speed, pendingFeed!!.fileId, message, uploadParams!!.targetBucket!!.endPoint
        )
        reportEvent(
            businessName!!, pendingFeed!!, 1, false, filePath,
            usedTime, speed, pendingFeed!!.fileId, message, uploadParams!!.targetBucket!!.endPoint
        )
    }

    /**
     * Uploads the cover under key, builds its URL from scheme, bucket name, endpoint and key,
     * presigns it, and stores the result as the feed's cover URL and location. Returns the
     * location, or null on failure or cancellation. It resets uploadStartTime, which later
     * finish-failure reports rely on.
     */
    private fun uploadCover(config: AliClientConfiguration, key: String): String? {
        if (isCancelled) return null
        uploadStartTime = Preconditions.now()
        FileLogger.logInfo(businessName!!, "AliUploader", "start uploading cover")
        try {
            val coverFile = File(coverPath!!)
            val putFileResponse = AliRepo.putFile(
                businessName!!, uploadParams!!.targetBucket!!, key, config, coverFile, object : ProgressListener {
                    override fun onProgress(numBytes: Long, totalBytes: Long) {
                        listener?.onProgress(2, numBytes.toFloat() / totalBytes * 100)
                    }
                }
            )
            if (putFileResponse.eTag.isEmpty()) {
                FileLogger.logError(businessName!!, "AliUploader", "cover uploaded but no eTag fetched")
                reportCoverFailure(Preconditions.now() - uploadStartTime, "noETag")
                return null
            }
            val bucket = uploadParams!!.targetBucket!!
            val coverUrl = "${scheme.name.lowercase()}://${bucket.bucketName}.${bucket.endPoint}/$key"
            val location = AliRepo.generatePresignedUrl(businessName!!, bucket, key, config, coverUrl)
            pendingFeed!!.coverUrl = location
            pendingFeed!!.coverLocation = location

            FileLogger.logInfo(businessName!!, "AliUploader", "upload cover finish, location: $location")
            val uploadEnd = Preconditions.now()
            reportEvent(
                businessName!!, pendingFeed!!, 2, true, coverPath,
                uploadEnd - uploadStartTime, (coverFile.length() / (uploadEnd - uploadStartTime)).toInt(),
                null, null, bucket.endPoint
            )
            // Reports a final 100, whatever the last value from the progress callback was.
            listener?.onProgress(2, 100f)
            return location
        } catch (e: OssServiceException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(
                businessName!!, "AliUploader",
                "uploadCover AliServiceException, code: ${e.errorCode}, requestId: ${e.requestId}, statusCode: ${e.statusCode}, errorType: ${e.errorType}, message: ${e.message}"
            )
        } catch (e: UploadException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadCover AliClientException, message: ${e.message}")
        } catch (e: FileNotFoundException) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadCover FileNotFoundException, message: ${e.message}")
        } catch (e: Exception) {
            reportCoverFailure(Preconditions.now() - uploadStartTime, e.message)
            FileLogger.logError(businessName!!, "AliUploader", "uploadCover Exception, message: ${e.message}")
        }
        return null
    }

    /**
     * Cover failures are reported as type 2 with speed 0 and no file id.
     */
    private fun reportCoverFailure(usedTime: Long, message: String?) {
        reportEvent(
            businessName!!, pendingFeed!!, 2, false, coverPath,
            usedTime, 0, null, message, uploadParams!!.targetBucket!!.endPoint
        )
    }

    /**
     * Does nothing, and calls no listener, when prepareUpload returns null. Otherwise the order
     * is: video, optional cover, optional finish action, onSuccess, then uploadUserMetadata. Any
     * failure returns before the metadata step.
     */
    private fun runUpload(uploadVideoAction: (AliClientConfiguration) -> String?,
                          hybridCloudFinishAction: (() -> Boolean)?) {
        prepareUpload()?.let {
            val config = it as AliClientConfiguration
            val videoLocation = uploadVideoAction(config)
            // A null or empty location is a failure. The isCancelled flag decides between code 1
            // and code 100.
            if (videoLocation.isNullOrEmpty() && !isCancelled) {
                FileLogger.logError(businessName!!, "AliUploader", "upload video failed")
                listener?.onError(1, "upload video failed")
            } else if (videoLocation.isNullOrEmpty() && isCancelled) {
                FileLogger.logInfo(businessName!!, "AliUploader", "upload video aborted")
                listener?.onError(100, "upload video aborted")
            } else {
                // coverPath is the cover file path, as in uploadCover, and a cover is uploaded only
                // when it names a valid file.
                if (!MimeTypes.isExistingFile(coverPath)) {
                    // The finish action runs only after the video (and, in the other branch, the
                    // cover) succeeded. Its failure ends with code 1 and no onSuccess.
                    if (hybridCloudFinishAction != null && !hybridCloudFinishAction()) {
                        listener?.onError(1, "hybridCloudFinishAction failure")
                        return
                    }
                    listener?.onSuccess(pendingFeed!!)
                } else {
                    val coverSuffix = coverPath!!.coverObjectNameSuffix()
                    // On the "bifrost" channel the cover key comes from objectKey alone. On other
                    // channels the suffix is appended and also recorded on pendingFeed and
                    // finishInfo, which only uploadStandard creates.
                    val coverKey = if (channel == "bifrost") {
                        objectKey!!.staticCoverObjectKey()
                    } else {
                        val key = objectKey + coverSuffix
                        pendingFeed!!.coverFileId = key
                        finishInfo!!.coverObjectNameSuffix = coverSuffix
                        key
                    }
                    val coverLocation = uploadCover(config, coverKey)
                    if (coverLocation.isNullOrEmpty() && !isCancelled) {
                        FileLogger.logError(businessName!!, "AliUploader", "upload cover failed")
                        listener?.onError(2, "upload cover failed")
                        return
                    }
                    if (coverLocation.isNullOrEmpty() && isCancelled) {
                        FileLogger.logInfo(businessName!!, "AliUploader", "upload cover aborted")
                        listener?.onError(100, "upload cover aborted")
                        return
                    }
                    if (hybridCloudFinishAction != null && !hybridCloudFinishAction()) {
                        listener?.onError(1, "hybridCloudFinishAction failure")
                        return
                    }
                    listener?.onSuccess(pendingFeed!!)
                }
                // Reached only when onSuccess was called; every early return above skips it.
                uploadUserMetadata()
            }
        }
    }

    override fun uploadBifrost() {
        FileLogger.logInfo(businessName!!, "AliUploader", "uploadFeedThroughBifrost")
        // The multipart route has no finish step; its result comes from completeMultipartUpload.
        runUpload(this::uploadVideoBifrost, null)
    }

    override fun uploadStandard() {
        FileLogger.logInfo(businessName!!, "AliUploader", "uploadFeedThroughHybridCloud")
        // A new finishInfo for each call, so parts from an earlier call are not carried into this
        // upload's finish request.
        finishInfo = HybridCloudFinishInfo() // Initialize the finishInfo
        runUpload(this::uploadVideoHybridCloud) {
            try {
                // A null response is treated as failure, as is any exception thrown here.
                val response = finishWithRetry(finishInfo!!)
                if (response != null) {
                    // The finish response replaces the URLs and ids set during the upload, for the
                    // video and the cover alike.
                    pendingFeed!!.videoLocation = response.yunpanPath
                    pendingFeed!!.videoUrl = response.yunpanPath
                    pendingFeed!!.fileId = response.fileId
                    pendingFeed!!.coverLocation = response.coverYunpanPath
                    pendingFeed!!.coverUrl = response.coverYunpanPath
                    pendingFeed!!.coverFileId = response.coverFileId
                    return@runUpload true
                } else {
                    val uploadEnd = Preconditions.now()
                    val fileSize = File(filePath!!).length()
                    // When a cover was uploaded, uploadStartTime was last set by uploadCover, so the
                    // elapsed time runs from the cover start.
                    reportFailure(uploadEnd - uploadStartTime, (fileSize / (uploadEnd - uploadStartTime)).toInt(), "finishHybridCloudUpload failure")
                    FileLogger.logError(businessName!!, "AliUploader", "finishHybridCloudUpload failure")
                }
            } catch (e: Exception) {
                val uploadEnd = Preconditions.now()
                val fileSize = File(filePath!!).length()
                reportFailure(uploadEnd - uploadStartTime, (fileSize / (uploadEnd - uploadStartTime)).toInt(), "finishHybridCloudUpload exception: ${e.message}")
                FileLogger.logError(businessName!!, "AliUploader", "finishHybridCloudUpload exception, message: ${e.message}")
            }
            // Reached from both failure branches, so runUpload reports error 1.
            return@runUpload false
        }
    }

    /**
     * Builds the client config from the temporary credentials and the bucket endpoint, copying
     * expireTime and serverTimeOffset into the fields shown. Assumes uploadParams and its
     * credentials are non-null.
     */
    override fun createUploadTarget(): AliClientConfiguration {
        val config = AliClientConfiguration()
        uploadParams!!.aliCredentials!!.let { credentials ->
            config.credentials = Credentials(
                credentials.accessKeyId, credentials.secretAccessKey, credentials.sessionToken
            )
            config.region = uploadParams!!.targetBucket!!.endPoint
            config.protocol = scheme
            config.lastModified = credentials.expireTime
            config.timeout = serverTimeOffset
        }
        return config
    }

    /**
     * Must be called before any upload method, which reads both values through !!.
     */
    fun setUploadTarget(aliUploadParams: AliUploadParams, objectId: String) {
        this.uploadParams = aliUploadParams
        this.objectKey = objectId
    }

    /**
     * Only sets the cancel flag, which the upload loops check between slices; a request already in
     * flight is not interrupted here.
     */
    override fun release() {
        isCancelled = true
        UploadEnvManager.uploadingFiles.remove(filePath!!)
    }

    /**
     * Reports error 1 to the listener and returns false when uploadParams fails validation.
     */
    override fun checkReady(): Boolean {
        if (!isUploadParamsValid(uploadParams)) {
            FileLogger.logError(businessName!!, "AliUploader", "credentials or target bucket is not ready")
            listener?.onError(1, "credentials or target bucket is not ready")
            return false
        }
        return true
    }
}
