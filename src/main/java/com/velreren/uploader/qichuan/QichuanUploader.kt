/*
 * Uploads a local media file and, when coverPath is an image, its cover, through one of two
 * routes: Bifrost, which sends the file either whole or as numbered slices, and hybrid cloud,
 * which sends slices, collects each finished part in finishInfo and then calls finishWithRetry.
 * Both entry points go through runUpload, which gets a target from prepareUpload and runs the file
 * step, then the cover step, then an optional finish step, reporting the result through listener.
 * Progress is saved in PublishProgressStore under the file id together with the file's MD5, so a
 * later run on the same file can skip finished slices; records older than seven days are dropped.
 * The methods share uploadStartTime, offset, finishInfo and isCancelled, and configure must set a
 * non-empty token before checkReady passes.
 */
package com.velreren.uploader.qichuan

import android.content.Context
import com.velreren.upload.config.BifrostUrlConfig
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.progress.PublishProgressStore
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload3.UploadRepo
import com.velreren.uploader.http.ProgressListener
import com.velreren.uploader.http.Scheme
import com.velreren.qyuploader.net.model.HybridCloudFinishInfo
import com.velreren.qyuploader.net.model.PartInfo
import com.velreren.upload.sdk.model.exception.RepoException
import com.velreren.upload.sdk.model.exception.UnknownRepoException
import com.velreren.upload.sdk.model.config.QichuanConfiguration
import com.velreren.uploader.slicer.FileSliceByteArray
import com.velreren.uploader.slicer.SliceInfo
import com.velreren.uploader.slicer.TieredFileSlicer
import com.velreren.upload2.BaseUploader
import com.velreren.logger.FileHasher
import com.velreren.logger.FileLogger
import com.velreren.logger.MimeTypes
import com.velreren.upload.util.FileValidator
import com.velreren.logger.Preconditions
import org.json.JSONException
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Uploader state comes from configure plus fields inherited from BaseUploader. Code that changes
 * finishInfo.partInfo or offset from worker threads locks on QichuanUploader::class.java, so every
 * instance of this class shares that single lock.
 */
class QichuanUploader(ctx: Context) : BaseUploader(ctx) {

    companion object {
        private const val TAG = "QichuanUploader"
    }

    /**
     * Every slice count, head, tail or full slice list and slice read in this class comes from
     * this slicer. Saved ranges are matched as exact "start-end" strings, so a resumed run must
     * slice the file the same way as the run that saved the record, or no range matches and every
     * slice is sent again.
     */
    private val sliceRecord = TieredFileSlicer()

    /**
     * Copied into each target built by createUploadTarget. It is null until configure runs, and
     * checkReady fails while it is null or empty.
     */
    private var accessToken: String? = null

    /**
     * 是否走 Bifrost 分片上传
     */
    private var parallel = false

    /**
     *  上层传递下来的起传endpoint
     */
    private var uploadPath: String? = null

    /**
     * Overrides BaseUploader's fileStore with this instance's TieredFileSlicer, so all slice reads
     * in this class go through sliceRecord.
     */
    override val fileStore: TieredFileSlicer
        get() = sliceRecord


    /**
     * Looks up saved progress by the MD5 of filePath and returns the first match, or null when
     * there is none. A record older than seven days by keyCreateTime is deleted and ignored. A
     * record with no range list whose progressIndex lies outside 0 until the slice count is
     * ignored but left in the store. Example with 10 slices and empty progress: progressIndex -1
     * or 10 gives null, progressIndex 3 returns the record. A record that carries a range list is
     * returned whatever its progressIndex.
     */
    private fun findLocalRecord(): CachedUploadRecord? {
        val records = PublishProgressStore.findAllByMd5(FileHasher.md5(File(filePath)))
        var firstRecord: CachedUploadRecord? = null
        if (!records.isNullOrEmpty()) {
            // Only records[0] is checked; other records with the same MD5 stay in the store
            // untouched.
            firstRecord = records[0]
            // 七天过期
            if (Preconditions.currentMillis() - firstRecord.keyCreateTime
                > TimeUnit.DAYS.toMillis(7)
            ) {
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "Upload record is obsolete, delete it!"
                )
                // Deleting by fileKey keeps later lookups from finding the stale record again.
                PublishProgressStore.deleteByFileKey(firstRecord.fileKey)
                firstRecord = null
            } else {
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "Upload record size: ${records.size}"
                )
                // The record survives if it has a range list, or if its index points at an
                // existing slice. The one discarded here is not deleted.
                if (firstRecord.progress.isNullOrEmpty()
                    &&
                    (firstRecord.progressIndex < 0 || firstRecord.progressIndex >= fileStore.getSliceCount())
                ) {
                    // bifrost非分片模式偏移异常
                    // bifrost分片模式偏移异常
                    firstRecord = null
                }
            }
        }
        return firstRecord
    }

    /**
     * Saves the ranges the resumable hybrid-cloud upload has finished, so uploadVideoHybridCloud
     * can rebuild partInfo from them on the next run. progressIndex is stored as -1 because
     * progress is carried by the range list instead. finishInfo must be non-null.
     */
    private fun saveFailedRecord(fileId: String, md5: String?, region: String?) {
        val finishInfo = finishInfo!!
        // The ranges are copied under the same class lock that uploadSlice holds while appending,
        // so a worker's append cannot interleave with this copy.
        val rangeList = synchronized(QichuanUploader::class.java) {
            finishInfo.partInfo.map { it.range }.toMutableList()
        }
        val recordList = RecordList(rangeList)
        // This string is what uploadVideoHybridCloud later passes to RecordList.fromJson to get
        // the ranges back.
        val record = recordList.toString()
        PublishProgressStore.insert(
            CachedUploadRecord(
                fileId,
                "hybridcloud",
                null,
                md5,
                -1,
                record,
                Preconditions.currentMillis(),
                region
            )
        )
    }

    /**
     * Uploads coverPath with type "image". On success it writes the share URL and file id into
     * pendingFeed, reports a type-2 success event with cost and speed, pushes stage-2 progress to
     * 100 and returns the URL. It returns null when cancelled beforehand, when the response has no
     * share URL, or when any exception is thrown; failures are reported through reportCoverFailure
     * and not rethrown. It resets uploadStartTime, so a hybrid-cloud finish step that runs after
     * the cover measures its time from this point.
     */
    private fun uploadCover(
        uploadTarget: QichuanConfiguration
    ): String? {
        if (isCancelled) {
            return null
        }
        // uploadStartTime is used here as the start time in elapsed milliseconds. Cost and speed are
        // measured from it.
        uploadStartTime = Preconditions.elapsedMillis()
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "start uploading cover"
        )
        try {
            val response =
                UploadRepo.uploadFile(
                    businessName!!,
                    uploadTarget,
                    File(coverPath),
                    "image",
                    object : ProgressListener {
                        override fun onProgress(writtenByteCount: Long, totalByteCount: Long) {
                            listener?.onProgress(
                                2,
                                writtenByteCount.toFloat() / totalByteCount * 100
                            )
                        }
                    }
                )
            val coverResponse = response.data
            // The cover is accepted only with a non-empty share URL, and that one URL is set as
            // both the cover URL and the cover share URL.
            if (coverResponse != null && !coverResponse.getShareUrl().isNullOrEmpty()) {
                val cloudPic = coverResponse.getShareUrl()
                pendingFeed!!.setCoverUrl(cloudPic)
                pendingFeed!!.setCoverShareUrl(cloudPic)
                pendingFeed!!.setCoverFileId(coverResponse.getFileId())
                // Clamped to at least 1 ms so the speed division below never divides by zero.
                // Speed is bytes per millisecond: a 200000-byte cover sent in 400 ms reports 500.
                val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
                reportEvent(
                    businessName!!,
                    pendingFeed!!,
                    2,
                    true,
                    coverPath,
                    costTime,
                    (File(coverPath).length() / costTime).toInt(),
                    null,
                    null,
                    BifrostUrlConfig.defaultRegion()
                )
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "upload cover finish, location: $cloudPic"
                )
                listener?.onProgress(2, 100f)
            } else {
                FileLogger.logError(
                    businessName!!,
                    TAG,
                    "cover uploaded but no httpInnerUrl fetched"
                )
                reportCoverFailure(
                    Preconditions.elapsedMillis() - uploadStartTime,
                    "coverNoHttpInnerUrl"
                )
                return null
            }
            // Reached only in the success branch, where the share URL was checked to be non-empty.
            return coverResponse.getShareUrl()
        } catch (exception: Exception) {
            reportCoverFailure(
                Preconditions.elapsedMillis() - uploadStartTime,
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadCover Exception, message: ${exception.message}"
            )
        }
        return null
    }

    /**
     * Reports a failed type-2 event with speed 0 and the default region. costTime is passed as
     * given, with no clamp.
     */
    private fun reportCoverFailure(costTime: Long, msg: String?) {
        reportEvent(
            businessName!!,
            pendingFeed!!,
            2,
            false,
            coverPath,
            costTime,
            0,
            null,
            msg,
            BifrostUrlConfig.defaultRegion()
        )
    }


    /**
     * 1. 文件上传
     * 2. 若为图片则继续上传封面
     * 3. 准备开始（qos）
     * 4. 统计用户元数据
     */
    private fun runUpload(
        fileUploadAction: (QichuanConfiguration) -> Boolean,
        hybridCloudFinishAction: (() -> Boolean)?
    ) {
        // A null from prepareUpload ends the run with no listener callback. Any other target type
        // makes the cast throw ClassCastException.
        val uploadTarget: QichuanConfiguration = (prepareUpload() ?: return) as QichuanConfiguration
        // video
        val success = fileUploadAction(uploadTarget)
        // Error codes are 1 for the file step and 2 for the cover step, and 100 when the step
        // failed and the upload is cancelled. Cancellation is checked after the step returns, so a
        // step that failed for another reason while cancellation was set is reported as aborted.
        if (!success && !isCancelled) {
            FileLogger.logError(
                businessName!!,
                TAG,
                "upload video failed"
            )
            listener?.onError(1, "upload video failed")
            return
        } else if (!success && isCancelled) {
            FileLogger.logInfo(
                businessName!!,
                TAG,
                "upload video aborted"
            )
            listener?.onError(100, "upload video aborted")
            return
        }
        // step2 upload cover
        if (FileValidator.isImageFile(coverPath)) {
            val cover: String? =
                uploadCover(uploadTarget)
            if (cover.isNullOrEmpty() && !isCancelled) {
                FileLogger.logError(
                    businessName!!,
                    TAG,
                    "upload cover failed"
                )
                listener?.onError(2, "upload cover failed")
                return
            } else if (cover.isNullOrEmpty() && isCancelled) {
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "upload cover aborted"
                )
                listener?.onError(100, "upload cover aborted")
                return
            }
            // In the image case the finish step runs after the cover upload. If it fails,
            // onError(1) is sent and onSuccess is skipped.
            if (hybridCloudFinishAction != null) {
                val hybridCloudSuccess: Boolean = hybridCloudFinishAction()
                if (!hybridCloudSuccess) {
                    // hybridCloud
                    listener?.onError(1, "hybridCloudFinishAction failure")
                    return
                }
            }
            listener?.onSuccess(pendingFeed!!)
        } else {
            if (hybridCloudFinishAction != null) {
                // hybridCloud
                val hybridCloudSuccess: Boolean = hybridCloudFinishAction()
                if (!hybridCloudSuccess) {
                    listener?.onError(1, "hybridCloudFinishAction failure")
                    return
                }
            }
            listener?.onSuccess(pendingFeed!!)
        }
        // Only reached after onSuccess. Every early return above skips the metadata upload.
        uploadUserMetadata()
    }

    /**
     * Sends the non-resumable hybrid-cloud upload one slice at a time on the calling thread: all
     * tail slices first, then all head slices. A slice whose "start-end" range is already in
     * finishInfo.partInfo, rebuilt from a saved record, is not sent again; only its rangeMd5 is
     * filled from the local bytes. After each sent part, a record whose progressIndex is that part
     * number is stored. Returns false on cancel, on an unreadable slice or on a caught error.
     * UnknownRepoException is reported and then rethrown.
     */
    private fun uploadSliceParts(
        uploadTarget: QichuanConfiguration
    ): Boolean {
        val uploadFile = File(filePath)
        uploadStartTime = Preconditions.elapsedMillis()
        offset = 0
        val numOfSlices =
            fileStore.getSliceCount()
        val md5 = FileHasher.md5(uploadFile)
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "file size: ${uploadFile.length()}, numOfSlices: $numOfSlices"
        )
        try {
            // 顺序传输所有尾部分片
            val tailSlices = fileStore.getTailSlices()
            // forEachIndexed is inline, so return false leaves uploadSliceParts itself, not just
            // this element.
            tailSlices.forEachIndexed { index, tailSlice ->
                if (isCancelled) {
                    return false
                }
                val slicedByteArray = fileStore.getSliceByRange(
                    tailSlice.start,
                    tailSlice.end
                )
                if (slicedByteArray != null) {
                    // The range is built as plain "start-end" text so it can be compared exactly
                    // with ranges stored in partInfo.
                    val rangeString =
                        tailSlice.start
                            .toString() + "-" + tailSlice.end
                            .toString()
                    val partIndex =
                        finishInfo!!
                            .partInfo.indexOfFirst {
                                it.range == rangeString
                            }
                    if (partIndex >= 0) {
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "tail slice ${index + 1} (${slicedByteArray.start}-${slicedByteArray.end}) has uploaded"
                        )
                        // Entries rebuilt from a record carry an empty rangeMd5, so it is filled
                        // here from the local bytes before the finish call.
                        finishInfo!!.partInfo[partIndex]
                            .rangeMd5 = slicedByteArray.toEncodedString()
                    } else {
                        val range = "${slicedByteArray.start}-${slicedByteArray.end}"
                        val partNumber =
                            numOfSlices - tailSlices.size + index + 1
                        val inputStream =
                            ByteArrayInputStream(slicedByteArray.bytes)
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "upload tail slice $range"
                        )
                        UploadRepo.uploadPart(
                            businessName!!,
                            uploadTarget,
                            inputStream,
                            partNumber,
                            (
                                slicedByteArray
                                    .bytes.size
                                ).toLong(),
                            range,
                            object : ProgressListener {
                                override fun onProgress(
                                    writtenByteCount: Long,
                                    totalByteCount: Long
                                ) {
                                    // Progress is the share of slices counted as done plus the
                                    // current slice's written fraction of one share. With 10
                                    // slices, tail index 2 and half the slice written: 2/10*100 +
                                    // 0.5*100/10 = 25.
                                    val initFactor =
                                        index * 1.0f / numOfSlices * 100f
                                    val uploadFactor =
                                        writtenByteCount * 1.0f / totalByteCount * 100f / numOfSlices
                                    val progress =
                                        initFactor + uploadFactor
                                    listener?.onProgress(
                                        0,
                                        progress
                                    )
                                }
                            }
                        )
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "upload part $partNumber success"
                        )
                        finishInfo!!.partInfo.add(
                            PartInfo(
                                partNumber,
                                null,
                                range,
                                slicedByteArray.toEncodedString()
                            )
                        )
                        // progressIndex holds the part number just sent and the range list is
                        // null. uploadVideoHybridCloud reads this index back when isResumable is
                        // false.
                        PublishProgressStore.insert(
                            CachedUploadRecord(
                                uploadTarget.fileId!!,
                                "hybridcloud",
                                null,
                                md5,
                                partNumber,
                                null,
                                Preconditions.currentMillis(),
                                uploadTarget.region!!
                            )
                        )
                        // offset counts only bytes sent in this run, since skipped slices add
                        // nothing, so the reported speed covers transferred bytes only.
                        offset += slicedByteArray.bytes.size
                    }
                } else {
                    return false
                }
            }
            // 顺序传输所有头部分片
            fileStore.getHeadSlices().forEachIndexed { index, headSlice ->
                if (isCancelled) {
                    return false
                }
                val slicedByteArray = fileStore.getSliceByRange(
                    headSlice.start,
                    headSlice.end
                )
                if (slicedByteArray != null) {
                    val rangeString =
                        headSlice.start
                            .toString() + "-" + headSlice.end
                            .toString()
                    val partIndex =
                        finishInfo!!
                            .partInfo.indexOfFirst {
                                it.range == rangeString
                            }
                    if (partIndex >= 0) {
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "head slice ${index + 1} (${slicedByteArray.start}-${slicedByteArray.end}) has uploaded"
                        )
                        finishInfo!!.partInfo[partIndex]
                            .rangeMd5 = slicedByteArray.toEncodedString()
                    } else {
                        val range =
                            slicedByteArray.start.toString() + "-" + slicedByteArray.end.toString()
                        // Head parts are numbered by their 1-based position in the head list.
                        val partNumber = index + 1
                        val inputStream =
                            ByteArrayInputStream(
                                slicedByteArray.bytes
                            )
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "upload head slice $range"
                        )
                        UploadRepo.uploadPart(
                            businessName!!,
                            uploadTarget,
                            inputStream,
                            partNumber,
                            (
                                slicedByteArray
                                    .bytes.size
                                ).toLong(),
                            range,
                            object : ProgressListener {
                                override fun onProgress(
                                    writtenByteCount: Long,
                                    totalByteCount: Long
                                ) {
                                    // Head progress starts after all tail slices. With 10 slices
                                    // and 3 tail slices, head index 1 at 0% gives (3+1)/10*100 =
                                    // 40.
                                    val initFactor =
                                        (
                                            tailSlices
                                                .size + index
                                        ) * 1.0f / numOfSlices * 100f
                                    val uploadFactor =
                                        writtenByteCount * 1.0f / totalByteCount * 100f / numOfSlices
                                    val progress =
                                        initFactor + uploadFactor
                                    listener?.onProgress(
                                        0,
                                        progress
                                    )
                                }
                            }
                        )
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "upload part $partNumber success"
                        )
                        finishInfo!!.partInfo.add(
                            PartInfo(
                                partNumber,
                                null,
                                range,
                                slicedByteArray.toEncodedString()
                            )
                        )
                        PublishProgressStore.insert(
                            CachedUploadRecord(
                                uploadTarget.fileId!!,
                                "hybridcloud",
                                null,
                                md5,
                                partNumber,
                                null,
                                Preconditions.currentMillis(),
                                uploadTarget.region!!
                            )
                        )
                        offset += slicedByteArray.bytes.size
                    }
                } else {
                    return false
                }
            }
        } catch (exception: UnknownRepoException) {
            // UnknownRepoException is reported and passed on to the caller. The handlers below
            // report, log and return false instead.
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            throw exception
        } catch (exception: RepoException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo QichuanException, message: ${exception.message}"
            )
            return false
        } catch (exception: FileNotFoundException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo FileNotFoundException, message: ${exception.message}"
            )
            return false
        }
        catch (exception: Exception) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo Exception, message: ${exception.message}"
            )
            return false
        }
        // Parts are sorted by partNumber because tails were added before heads. The stored record
        // is deleted because the file is fully sent, so a later run of the same file starts fresh.
        val parts = finishInfo!!.partInfo
        parts.sortBy { it.partNumber }
        PublishProgressStore.deleteByFileKey(uploadTarget.fileId!!)
        val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
        val speed = (offset / costTime).toInt()
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            true,
            filePath,
            costTime,
            speed,
            pendingFeed!!.getFileId(),
            null,
            BifrostUrlConfig.defaultRegion()
        )
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "upload video finish, fileId: ${pendingFeed!!.getFileId()}"
        )
        return true
    }

    /**
     * Sends the resumable hybrid-cloud upload and skips every slice whose range is already in
     * partInfo. The first remaining slice is sent alone on the calling thread and timed, and
     * sliceCountForTime of that time is passed to uploadExecutor.setPermits. Each remaining slice
     * calls acquire before it is read and submitted, and its task calls release when it ends. A
     * CountDownLatch sized to the remaining slices waits for all tasks, and a failure a worker
     * stored in pendingException is rethrown on this thread. RepoException, FileNotFoundException
     * and other Exceptions save the finished ranges through saveFailedRecord; a cancel returns
     * false without saving.
     */
    private fun uploadParallelSlices(
        uploadTarget: QichuanConfiguration
    ): Boolean {
        val uploadFile = File(filePath)
        uploadStartTime = Preconditions.elapsedMillis()
        offset = 0
        val numOfSlices =
            fileStore.getSliceCount()
        val md5 = FileHasher.md5(uploadFile)
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "file size: ${uploadFile.length()}, numOfSlices: $numOfSlices"
        )
        try {
            // The ranges already done, collected once into a set for quick lookups.
            val uploadedMap = finishInfo!!.partInfo.map { it.range }.toHashSet()

            // Passes already-finished slices to progressAggregator so its totals start from the
            // resumed position. Each stored range is split at "-", and its slice index is
            // partNumber - 1, the inverse of uploadSlice's index + 1.
            progressAggregator.addUploadedSlices(
                finishInfo!!.partInfo.map {
                    val rangeArray = it.range.split("-")
                    SliceInfo(
                        rangeArray[0].toLong(),
                        rangeArray[1].toLong(),
                        it.partNumber - 1
                    )
                }
            )

            val slices = ArrayList<SliceInfo>()
            for (slice in fileStore.getSlices()) {
                if (!uploadedMap.contains("${slice.start}-${slice.end}")) {
                    slices.add(slice)
                }
            }

            // The first slice goes alone so its duration can decide the concurrency. Its onError
            // rethrows, so a failure here goes straight to the catch blocks below. When nothing
            // remains, no slice is sent and the latch below starts at zero.
            val firstSlice = slices.firstOrNull()
            val startTime = System.currentTimeMillis()
            firstSlice?.let {
                val fileSlicedByteArray = fileStore.getSliceByRange(it.start, it.end)
                if (fileSlicedByteArray == null
                    || !uploadSlice(
                        fileSlicedByteArray,
                        slice = it,
                        uploadTarget = uploadTarget,
                        onError = { err -> throw err }
                    )
                ) {
                    return false
                }
            }
            val consumedTimeMs = System.currentTimeMillis() - startTime
            FileLogger.logInfo(
                businessName!!,
                TAG,
                "first slice consumed time: $consumedTimeMs"
            )
            // Example: a first slice taking 3200 ms gives 4; one taking 8000 ms gives 1.
            uploadExecutor.setPermits(sliceCountForTime(consumedTimeMs))
            // Counts every slice after the first. It is zero when zero or one slices remain, so
            // await returns at once.
            val countDownLatch = CountDownLatch((slices.size - 1).coerceAtLeast(0))
            val pendingException = AtomicReference<Exception>()
            val consumer: (Exception) -> Unit = {
                FileLogger.logError(businessName!!, TAG, "pending exception: ${it.message}")
                pendingException.set(it)
            }
            // takeLast(size - 1) yields every remaining slice except the first one, which is
            // already sent.
            for (slice in slices.takeLast((slices.size - 1).coerceAtLeast(0))) {
                if (isCancelled) {
                    return false
                }
                uploadExecutor.acquire()
                val fileSlicedByteArray = fileStore.getSliceByRange(slice.start, slice.end)
                if (fileSlicedByteArray != null) {
                    // uploadSlice catches its own exceptions and hands them to consumer, so each
                    // task reaches countDown and release whether its slice succeeded or failed.
                    val task = Runnable {
                        uploadSlice(
                            fileSlicedByteArray,
                            slice = slice,
                            uploadTarget = uploadTarget,
                            onError = consumer
                        )
                        countDownLatch.countDown()
                        uploadExecutor.release()
                    }
                    // Once any task has stored a failure, no further slices are submitted and the
                    // failure goes to the catch blocks.
                    pendingException.get()?.let { exception ->
                        throw exception
                    }
                    uploadExecutor.execute(task)
                    FileLogger.logInfo(
                        businessName!!,
                        TAG,
                        "push task ${slice.index}"
                    )
                } else {
                    return false
                }
            }
            // This rethrows any worker failure once every submitted task has ended.
            countDownLatch.await()
            pendingException.get()?.let { exception ->
                throw exception
            }
        } catch (exception: UnknownRepoException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            throw exception
        } catch (exception: RepoException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo QichuanException, message: ${exception.message}"
            )
            // Saving the finished ranges lets the next resumable run skip them. The
            // UnknownRepoException path above rethrows without saving.
            saveFailedRecord(uploadTarget.fileId!!, md5, uploadTarget.region!!)
            return false
        } catch (exception: FileNotFoundException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo FileNotFoundException, message: ${exception.message}"
            )
            saveFailedRecord(uploadTarget.fileId!!, md5, uploadTarget.region!!)
            return false
        }
        catch (exception: Exception) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideo Exception, message: ${exception.message}"
            )
            saveFailedRecord(uploadTarget.fileId!!, md5, uploadTarget.region!!)
            return false
        }
        // Workers append parts in completion order, so sorting by partNumber puts them in file
        // order for the finish call.
        val parts = finishInfo!!.partInfo
        parts.sortBy { it.partNumber }
        PublishProgressStore.deleteByFileKey(uploadTarget.fileId!!)
        val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
        val speed = (offset / costTime).toInt()
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            true,
            filePath,
            costTime,
            speed,
            pendingFeed!!.getFileId(),
            null,
            BifrostUrlConfig.defaultRegion()
        )
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "upload video finish, fileId: ${pendingFeed!!.getFileId()}"
        )
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "speed: $speed"
        )
        return true
    }

    /**
     * Sends one slice as part slice.index + 1 and returns true on success. The slice is registered
     * with progressAggregator before sending, and byte progress is forwarded with a done flag once
     * written equals total. A failure is logged, passed to onError and turned into false; an
     * onError that throws propagates the exception instead. On success the part is appended to
     * finishInfo.partInfo and offset grows, both under the class-wide lock, because worker threads
     * run this method at the same time.
     */
    private fun uploadSlice(
        sliceBytes: FileSliceByteArray,
        slice: SliceInfo,
        uploadTarget: QichuanConfiguration,
        onError: (Exception) -> Unit
    ) : Boolean {
        val range = "${sliceBytes.start}-${sliceBytes.end}"
        val partNumber = slice.index + 1
        val inputStream =
            ByteArrayInputStream(sliceBytes.bytes)
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "upload slice $range"
        )

        progressAggregator.addSlice(slice)
        try {
            UploadRepo.uploadPart(
                businessName!!,
                uploadTarget,
                inputStream,
                partNumber,
                (sliceBytes.bytes.size).toLong(),
                range,
                object : ProgressListener {
                    override fun onProgress(writtenByteCount: Long, totalByteCount: Long) {
                        progressAggregator.updateProgress(
                            slice.index,
                            writtenByteCount,
                            writtenByteCount == totalByteCount
                        )
                    }
                }
            )
        } catch (ex: Exception) {
            FileLogger.logInfo(
                businessName!!,
                TAG,
                "upload part $partNumber failure"
            )
            onError(ex)
            return false
        }
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "upload part $partNumber success"
        )
        // Shares the class lock with saveFailedRecord, and keeps offset += from losing updates
        // when several workers finish at once.
        synchronized(QichuanUploader::class.java) {
            FileLogger.logInfo(
                businessName!!,
                TAG,
                "part $partNumber is adding to finish info, size before: ${finishInfo!!.partInfo.size}"
            )
            finishInfo!!.partInfo.add(
                PartInfo(partNumber, null, range, sliceBytes.toEncodedString())
            )
            FileLogger.logInfo(
                businessName!!,
                TAG,
                "part $partNumber added to finish info, size after: ${finishInfo!!.partInfo.size}"
            )
            offset += sliceBytes.bytes.size
        }
        return true
    }

    /**
     * Bifrost sliced upload. Without a record it requests a multipart upload, takes region and
     * fileId from the response, and stores a "bifrost" record at progressIndex -1; with a record
     * it reuses the record's endpoint, fileKey, index and creation time. Slices 0 to count-1 are
     * sent in order, skipping each i <= progressIndex, and the record is stored again after each
     * part so a later run resumes at the next slice. After completeMultipartUpload the record is
     * deleted whether completion succeeded or not. Part numbers here are the 0-based slice index.
     * UnknownRepoException is always rethrown; a failure report is made first only when
     * throwFromUpper is false.
     */
    private fun uploadSlicesBifrost(
        uploadTarget: QichuanConfiguration,
        record: CachedUploadRecord?,
        throwFromUpper: Boolean
    ): Boolean {
        uploadStartTime = Preconditions.elapsedMillis()
        offset = 0
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "start uploading video slicing"
        )
        try {
            val uploadFile = File(filePath)
            val md5 = FileHasher.md5(uploadFile)
            val currentRecord: CachedUploadRecord
            if (record == null) {
                val response =
                    UploadRepo.requestMultipartUpload(
                        businessName!!,
                        uploadTarget,
                        uploadFile.length()
                    ).data
                uploadTarget.region = (response?.uploadServerUrl)
                uploadTarget.fileId = response?.fileId
                currentRecord = CachedUploadRecord(
                    uploadTarget.fileId!!,
                    "bifrost",
                    null,
                    md5,
                    -1,
                    null,
                    Preconditions.currentMillis(),
                    uploadTarget.region!!
                )
                PublishProgressStore.insert(currentRecord)
            } else {
                uploadTarget.region = record.endpoint
                uploadTarget.fileId = record.fileKey
                // A fresh record copies the stored one so its progressIndex can be advanced and
                // stored again with the original keyCreateTime, which keeps the seven-day age
                // counted from the first run.
                currentRecord = CachedUploadRecord(
                    uploadTarget.fileId!!,
                    "bifrost",
                    null,
                    md5,
                    record.progressIndex,
                    null,
                    record.keyCreateTime,
                    uploadTarget.region!!
                )
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "Part of slices have been uploaded, next is ${record.progressIndex + 1}"
                )
            }
            if (!uploadTarget.region.isNullOrEmpty() &&
                !uploadTarget.fileId.isNullOrEmpty()
            ) {
                val numOfSlices =
                    fileStore.getSliceCount()
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "file size: ${uploadFile.length()}, numOfSlices: $numOfSlices"
                )
                for (i in 0..numOfSlices - 1) {
                    if (isCancelled) {
                        return false
                    }
                    // Example: progressIndex 3 skips slices 0 to 3, and sending starts at slice 4.
                    if (i <= currentRecord.progressIndex) {
                        FileLogger.logInfo(
                            businessName!!,
                            TAG,
                            "slice index $i has uploaded"
                        )
                    } else {
                        val slicedByteArray = fileStore.getSliceByIndex(i)
                        if (slicedByteArray != null) {
                            val inputStream =
                                ByteArrayInputStream(slicedByteArray.bytes)
                            val range =
                                slicedByteArray.start.toString() + "-" + slicedByteArray.end.toString()
                            UploadRepo.uploadPart(
                                businessName!!,
                                uploadTarget,
                                inputStream,
                                i,
                                slicedByteArray.end - slicedByteArray.start + 1,
                                range,
                                object : ProgressListener {
                                    override fun onProgress(
                                        writtenByteCount: Long,
                                        totalByteCount: Long
                                    ) {
                                        // This percentage covers only the current slice, not the
                                        // whole file.
                                        listener?.onProgress(
                                            0,
                                            (writtenByteCount.toDouble() / totalByteCount * 100).toFloat()
                                        )
                                    }
                                }
                            )
                            FileLogger.logInfo(
                                businessName!!,
                                TAG,
                                "uploadPart $i success"
                            )
                            offset += ((
                                slicedByteArray.end -
                                    slicedByteArray.start + 1
                                ).toInt())
                            currentRecord.progressIndex = i
                            // Stored after each part, so the saved progressIndex follows the last
                            // finished slice.
                            PublishProgressStore.insert(currentRecord)
                        } else {
                            return false
                        }
                    }
                }
                val response =
                    UploadRepo.completeMultipartUpload(
                        businessName!!,
                        uploadTarget
                    )
                if (response.isSuccess()) {
                    val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
                    val speed = (offset / costTime).toInt()
                    reportEvent(
                        businessName!!,
                        pendingFeed!!,
                        0,
                        true,
                        filePath,
                        costTime,
                        speed,
                        pendingFeed!!.getFileId(),
                        null,
                        uploadTarget.region
                    )
                    FileLogger.logInfo(
                        businessName!!,
                        TAG,
                        "completeMultipartUpload success"
                    )
                    PublishProgressStore.deleteByFileKey(uploadTarget.fileId!!)
                    return true
                } else {
                    // The record is dropped even when completion fails, so the next run starts a
                    // new multipart upload instead of resuming.
                    PublishProgressStore.deleteByFileKey(uploadTarget.fileId!!)
                    return false
                }
            } else {
                FileLogger.logError(
                    businessName!!,
                    TAG,
                    "initiateMultipartUploadResponse success but either endpoint or fileId not fetched." +
                        "endpoint: ${uploadTarget.region}, fileId: ${uploadTarget.fileId}"
                )
            }
        } catch (exception: UnknownRepoException) {
            // Deletes by the current fileId, or by an empty key when no id was set yet.
            PublishProgressStore.deleteByFileKey(uploadTarget.fileId ?: "")
            if (throwFromUpper) {
                throw exception
            } else {
                reportFailure(
                    uploadTarget,
                    Preconditions.elapsedMillis() - uploadStartTime,
                    (
                        offset / (
                            Preconditions.elapsedMillis() -
                                uploadStartTime
                            )
                        ).toInt(),
                    exception.message
                )
                throw exception
            }
        } catch (exception: IOException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadSlices IOException, message: ${exception.message}"
            )
        }
        catch (exception: JSONException) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadSlices JSONException, message: ${exception.message}"
            )
        }
        catch (exception: Exception) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                (
                    offset / (
                        Preconditions.elapsedMillis() -
                            uploadStartTime
                        )
                    ).toInt(),
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadSlices Exception, message: ${exception.message}"
            )
        }
        return false
    }

    /**
     * Picks the sliced or whole-file Bifrost upload according to parallel, as set by configure.
     */
    private fun uploadVideoBifrost(uploadTarget: QichuanConfiguration): Boolean {
        return if (parallel) {
            uploadVideoSliced(uploadTarget)
        } else {
            uploadVideoNoSlicing(uploadTarget)
        }
    }

    /**
     * Reports one failure twice, as event type 0 and as type 1, with the target's region or
     * "secupload" when the target or its region is null.
     */
    private fun reportFailure(
        uploadTarget: QichuanConfiguration?,
        costTime: Long,
        speed: Int,
        msg: String?
    ) {
        reportEvent(
            businessName!!,
            pendingFeed!!,
            0,
            false,
            filePath,
            costTime,
            speed,
            pendingFeed!!.getFileId(),
            msg,
            uploadTarget?.region ?: "secupload"
        )
        reportEvent(
            businessName!!,
            pendingFeed!!,
            1,
            false,
            filePath,
            costTime,
            speed,
            pendingFeed!!.getFileId(),
            msg,
            uploadTarget?.region ?: "secupload"
        )
    }

    /**
     * Prepares the hybrid-cloud target, rebuilds partInfo from any saved record, and then hands
     * off to the parallel sender when isResumable is true or the sequential sender otherwise. A
     * record supplies the target's fileId and region. A stored range list under resumable mode
     * marks matching slices as done. A progressIndex under non-resumable mode marks parts done in
     * the sequential sender's tail-then-head order. Any other combination discards the record and
     * starts fresh, as does having no record at all.
     */
    private fun uploadVideoHybridCloud(
        uploadTarget: QichuanConfiguration
    ): Boolean {
        val numOfSlices = fileStore.getSliceCount()
        // Total part count is set from the slice count before any branch runs.
        finishInfo!!.totalPartNum = (numOfSlices)

        val record = findLocalRecord()
        if (record != null) {
            uploadTarget.fileId = (record.fileKey)
            uploadTarget.region = (record.endpoint)

            // A range list comes only from saveFailedRecord. Rebuilt parts take their 1-based
            // position in fileStore.getSlices() as partNumber, matching uploadSlice's index + 1.
            val uploadedRecords = RecordList.fromJson(record.progress)?.records
            if (uploadedRecords != null && uploadedRecords.isNotEmpty() && isResumable) {
                var i = 0
                for (fileSlice in fileStore.getSlices()) {
                    i++
                    val range = "${fileSlice.start}-${fileSlice.end}"
                    if (uploadedRecords.contains(range)) {
                        finishInfo!!.partInfo.add(
                            PartInfo(
                                i,
                                null,
                                range,
                                fileStore.getSliceByRange(fileSlice.start, fileSlice.end)?.toEncodedString() ?: ""
                            )
                        )
                    }
                }
            } else if (record.progressIndex >= 0 && !isResumable) {
                // progressIndex is the last part number uploadSliceParts sent. That method sends
                // tails first as parts headCount+1 and up, then heads as parts 1 and up.
                val tailSlices = fileStore.getTailSlices()
                val headSlices = fileStore.getHeadSlices()
                // An index above headCount means only tails were sent: tail i counts as done when
                // i + headCount < progressIndex. With 4 heads, 3 tails and progressIndex 6, parts
                // 5 and 6 are added and part 7 is not.
                if (record.progressIndex > headSlices.size) {
                    var i = 0
                    for (tailSlice in tailSlices) {
                        if (i + headSlices.size < record.progressIndex) {
                            finishInfo!!.partInfo.add(
                                PartInfo(
                                    i + headSlices.size + 1,
                                    null,
                                    "${tailSlice.start}-${tailSlice.end}",
                                    ""
                                )
                            )
                        }
                        i++
                    }
                } else {
                    // Otherwise heads were in progress, so every tail counts as done, and head
                    // part i counts as done when i - 1 < progressIndex. With 4 heads and
                    // progressIndex 2, heads 1 and 2 are added. Rebuilt entries get an empty
                    // rangeMd5, which uploadSliceParts fills when it meets the range.
                    var i = 0
                    for (tailSlice in tailSlices) {
                        finishInfo!!.partInfo.add(
                            PartInfo(
                                i + headSlices.size + 1,
                                null,
                                "${tailSlice.start}-${tailSlice.end}",
                                ""
                            )
                        )
                        i++
                    }
                    i = 0
                    for (headSlice in headSlices) {
                        i++
                        if (i - 1 < record.progressIndex) {
                            finishInfo!!.partInfo.add(
                                PartInfo(
                                    i,
                                    null,
                                    "${headSlice.start}-${headSlice.end}",
                                    ""
                                )
                            )
                        }
                    }
                }
            } else {
                // Reached when a range list exists without resumable mode, when a non-negative
                // index exists in resumable mode, or when neither holds usable progress.
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "Inconsistent parallel mode. Discard previous records."
                )
                PublishProgressStore.deleteByFileKey(uploadTarget.fileId!!)
                // A fresh start uses pendingFeed's file id and uploadPath as the region, stored
                // with progressIndex -1.
                uploadTarget.fileId = (pendingFeed!!.getFileId())
                uploadTarget.region = (uploadPath)
                val md5 = FileHasher.md5(File(filePath))
                PublishProgressStore.insert(
                    CachedUploadRecord(
                        uploadTarget.fileId!!,
                        "hybridcloud",
                        null,
                        md5,
                        -1,
                        null,
                        Preconditions.currentMillis(),
                        uploadTarget.region!!
                    )
                )
            }
        } else {
            uploadTarget.fileId = (pendingFeed!!.getFileId())
            uploadTarget.region = (uploadPath)
            val md5 = FileHasher.md5(File(filePath))
            PublishProgressStore.insert(
                CachedUploadRecord(
                    uploadTarget.fileId!!,
                    "hybridcloud",
                    null,
                    md5,
                    -1,
                    null,
                    Preconditions.currentMillis(),
                    uploadTarget.region!!
                )
            )
        }
        // finishInfo.partInfo now holds every part treated as done, and both senders skip those
        // ranges.
        return if (isResumable) uploadParallelSlices(uploadTarget) else uploadSliceParts(uploadTarget)
    }

    /**
     * Sends the whole file with type "video" in one request. Success needs a non-empty share URL,
     * which is written into pendingFeed as video URL and share URL along with the target's fileId.
     * A missing URL reports the failure with the computed speed; an exception reports it with
     * speed 0. Both cases return false.
     */
    private fun uploadVideoNoSlicing(uploadTarget: QichuanConfiguration): Boolean {
        if (isCancelled) {
            return false
        }
        uploadStartTime = Preconditions.elapsedMillis()
        FileLogger.logInfo(
            businessName!!,
            TAG,
            "start uploading video no slicing"
        )
        try {
            val uploadFile = File(filePath)
            val response =
                UploadRepo.uploadFile(
                    businessName!!,
                    uploadTarget,
                    uploadFile,
                    "video",
                    object : ProgressListener {
                        override fun onProgress(writtenByteCount: Long, totalByteCount: Long) {
                            listener?.onProgress(
                                0,
                                writtenByteCount.toFloat() / totalByteCount * 100
                            )
                        }
                    }
                )
            val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
            val uploadVideoResponse = response.data
            if (uploadVideoResponse != null &&
                !uploadVideoResponse.getShareUrl().isNullOrEmpty()
            ) {
                val storageUrl = uploadVideoResponse.getShareUrl()
                pendingFeed!!.setFileId(uploadTarget.fileId)
                pendingFeed!!.setVideoUrl(storageUrl)
                pendingFeed!!.setVideoShareUrl(storageUrl)
                // Speed in bytes per millisecond: 5000000 bytes sent in 2500 ms gives 2000.
                val speed = (uploadFile.length() / costTime).toInt()
                reportEvent(
                    businessName!!,
                    pendingFeed!!,
                    0,
                    true,
                    filePath,
                    costTime,
                    speed,
                    pendingFeed!!.getFileId(),
                    null,
                    BifrostUrlConfig.defaultRegion()
                )
                FileLogger.logInfo(
                    businessName!!,
                    TAG,
                    "uploadVideoNoSlicing finish, location: $storageUrl"
                )
                return true
            } else {
                FileLogger.logError(
                    businessName!!,
                    TAG,
                    "video uploaded but no httpInnerUrl fetched"
                )
                reportFailure(
                    uploadTarget,
                    costTime,
                    (uploadFile.length() / costTime).toInt(),
                    "VideoNoHttpInnerUrl"
                )
            }
        } catch (exception: Exception) {
            reportFailure(
                uploadTarget,
                Preconditions.elapsedMillis() - uploadStartTime,
                0,
                exception.message
            )
            FileLogger.logError(
                businessName!!,
                TAG,
                "uploadVideoNoSlicing Exception, message: ${exception.message}"
            )
        }
        return false
    }

    /**
     * Looks up saved progress first, then runs the sliced upload with throwFromUpper true, so an
     * UnknownRepoException leaves without a failure report from this class.
     */
    private fun uploadVideoSliced(
        uploadTarget: QichuanConfiguration
    ): Boolean {
        val record = findLocalRecord()
        return if (!isCancelled) {
            uploadSlicesBifrost(uploadTarget, record, true)
        } else {
            false
        }
    }


    /**
     * The Bifrost route has no finish step and does not create finishInfo.
     */
    override fun uploadBifrost() {
        FileLogger.logInfo(businessName!!, TAG, "uploadFeedThroughBifrost")
        runUpload(::uploadVideoBifrost, null)
    }

    override fun uploadStandard() {
        FileLogger.logInfo(businessName!!, TAG, "uploadFeedThroughHybridCloud")
        // A new finish info for each run, so parts carry over from an earlier run only through
        // stored records.
        finishInfo = HybridCloudFinishInfo()

        // The finish lambda calls finishWithRetry with the collected parts. A non-null response
        // sets the video URLs and cloud file id and gives true; a null response or an exception
        // reports the failure and gives false.
        runUpload(::uploadVideoHybridCloud) {
            try {
                val response =
                    finishWithRetry(finishInfo!!)
                var hybridCloudSuccess = false
                if (response != null) {
                    pendingFeed!!.setVideoShareUrl(response.yunpanPath)
                    pendingFeed!!.setVideoUrl(response.yunpanPath)
                    pendingFeed!!.setCloudFileId(response.fileId)
                    hybridCloudSuccess = true
                } else {
                    val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
                    reportFailure(
                        null,
                        costTime,
                        (File(filePath!!).length() / (Preconditions.elapsedMillis() - uploadStartTime)).toInt(),
                        "finishHybridCloudUpload failure"
                    )
                    FileLogger.logError(
                        businessName!!,
                        TAG,
                        "finishHybridCloudUpload failure"
                    )
                }
                hybridCloudSuccess
            } catch (exception: Exception) {
                val costTime = (Preconditions.elapsedMillis() - uploadStartTime).coerceAtLeast(1)
                reportFailure(
                    null,
                    costTime,
                    (File(filePath!!).length() / (Preconditions.elapsedMillis() - uploadStartTime)).toInt(),
                    "finishHybridCloudUpload exception: ${exception.message}"
                )
                FileLogger.logError(
                    businessName!!,
                    TAG,
                    "finishHybridCloudUpload exception, message: ${exception.message}"
                )
                false
            }
        }
    }

    /**
     * Each target takes the token held at creation time and uses HTTPS; calling configure later
     * affects only targets built after that.
     */
    override fun createUploadTarget(): QichuanConfiguration {
        return QichuanConfiguration().also {
            it.accessToken = accessToken
            it.protocol = Scheme.HTTPS
        }
    }

    /**
     * Must run before the upload starts: checkReady needs the token, and a fresh hybrid-cloud
     * start needs uploadPath.
     */
    fun configure(qichuanAccessToken: String, parallel: Boolean, uploadPath: String?) {
        this.accessToken = qichuanAccessToken
        this.parallel = parallel
        this.uploadPath = uploadPath
    }

    /**
     * Setting isCancelled makes the loops stop at their next check, and the file is removed from
     * uploadingFiles. filePath must be non-null here.
     */
    override fun release() {
        isCancelled = true
        UploadEnvManager.uploadingFiles.remove(filePath!!)
    }

    override fun checkReady(): Boolean {
        // A local copy lets the null-or-empty check smart-cast the value.
        val accessToken = accessToken
        if (accessToken.isNullOrEmpty()) {
            FileLogger.logError(
                businessName!!,
                TAG,
                "qichuan credential is not ready"
            )
            listener?.onError(1, "qichuan credential is not ready")
            return false
        }
        return true
    }

    /**
     * Maps how long the first slice took to how many parallel permits to set: under 3000 ms gives
     * 5, under 3750 gives 4, under 5000 gives 3, under 7500 gives 2, anything longer gives 1.
     * Bounds are exclusive, so exactly 3000 ms gives 4. A faster first slice allows more slices at
     * once.
     */
    fun sliceCountForTime(timeMs: Long): Int {
        val second = 1000
        return if (timeMs < 3 * second) {
            5
        } else if (timeMs < 3750) {
            4
        } else if (timeMs < 5 * second) {
            3
        } else if (timeMs < 7500) {
            2
        } else {
            1
        }
    }
}
