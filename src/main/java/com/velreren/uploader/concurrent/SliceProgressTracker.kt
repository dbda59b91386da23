/*
 * Tracks how much of totalSize has been uploaded, keeping one record per slice index and reporting
 * the running total to a listener as a percentage. Slices are registered with addSlice, or with
 * addUploadedSlices when they are already done. updateProgress then reports each slice's byte
 * count. sliceLock guards the records and the running total, and listenerLock guards the throttled
 * notification path.
 */
package com.velreren.uploader.concurrent

import android.util.SparseArray
import com.velreren.logger.Preconditions
import com.velreren.uploader.slicer.SliceInfo

/**
 * 切片进度跟踪器
 */
class SliceProgressTracker(private val totalSize: Long) {

    /**
     * The initial capacity is only a hint: totalSize divided by toBytes(1), plus one.
     */
    private val records = SparseArray<ProgressRecord>(
        (totalSize / Preconditions.toBytes(1)).toInt() + 1
    )

    private val sliceLock = ByteArray(0)
    private val listenerLock = ByteArray(0)

    /**
     * Read outside sliceLock when progress is reported, so volatile makes the latest total visible
     * there.
     */
    @Volatile
    private var uploadedSize = 0L

    private var lastNotifyTime = 0L
    private var listener: ProgressListener? = null

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

    /**
     * 添加一个切片
     */
    fun addSlice(sliceInfo: SliceInfo) {
        synchronized(sliceLock) {
            // append replaces the record if the index is already present.
            records.append(sliceInfo.index, ProgressRecord(sliceInfo, 0L, false))
        }
    }

    /**
     * 更新进度
     *
     * @param sliceIndex           切片索引
     * @param uploadedSizeInSlice  已上传的切片大小：可能为切片总大小, 或者更小的切片大小
     */
    fun updateProgress(sliceIndex: Int, uploadedSizeInSlice: Long, finish: Boolean) {
        synchronized(sliceLock) {
            // An index that was never added is ignored, and no notification is sent.
            val record = records[sliceIndex] ?: return
            // uploadedSizeInSlice is cumulative for the slice, so only the difference is added:
            // reports of 300 and then 800 raise the total by 300 and then by 500.
            uploadedSize += uploadedSizeInSlice - record.uploadedSize
            record.uploadedSize = uploadedSizeInSlice
            if (uploadedSizeInSlice == record.getSliceSize()) {
                record.uploaded = true
            }

            records.put(sliceIndex, record)
        }

        // The percentage is uploadedSize / totalSize * 100, so 30 of 120 gives 25.0. A totalSize
        // of zero or less reports 0.
        if (finish) {
            // 上传完成直接通知
            listener?.onProgress(if (totalSize > 0) (uploadedSize / totalSize.toDouble()).toFloat() * 100 else 0f)
        } else {
            val now = Preconditions.nowMillis()
            val duration = now - lastNotifyTime
            synchronized(listenerLock) {
                // A non-final update notifies only if more than 5 has passed on
                // Preconditions.nowMillis() since the last notification; other updates send
                // nothing.
                if (duration > 5) {
                    lastNotifyTime = Preconditions.nowMillis()
                    listener?.onProgress(if (totalSize > 0) (uploadedSize / totalSize.toDouble()).toFloat() * 100 else 0f)
                }
            }
        }
    }

    fun addUploadedSlices(uploadedSlicesInfo: List<SliceInfo>) {
        synchronized(sliceLock) {
            for (uploadedSlice in uploadedSlicesInfo) {
                val sliceSize = uploadedSlice.end - uploadedSlice.start + 1
                // Resumed slices are stored as fully uploaded, and their whole size is added to
                // the total, followed by a single notification.
                records.append(uploadedSlice.index, ProgressRecord(uploadedSlice, sliceSize, true))
                uploadedSize += sliceSize
            }
        }
        synchronized(listenerLock) {
            listener?.onProgress(if (totalSize > 0) (uploadedSize / totalSize.toDouble()).toFloat() * 100 else 0f)
        }
    }

    fun setProgressListener(listener: ProgressListener) {
        this.listener = listener
    }

    /**
     * equals and hashCode include the mutable progress fields, so a record's hash changes as it
     * advances.
     */
    class ProgressRecord(private val sliceInfo: SliceInfo, var uploadedSize: Long, var uploaded: Boolean) {
        fun getSliceSize(): Long {
            return sliceInfo.end - sliceInfo.start + 1
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProgressRecord) return false

            if (sliceInfo != other.sliceInfo) return false
            if (uploadedSize != other.uploadedSize) return false
            if (uploaded != other.uploaded) return false

            return true
        }

        override fun hashCode(): Int {
            var result = sliceInfo.hashCode()
            result = 31 * result + uploadedSize.hashCode()
            result = 31 * result + (if (uploaded) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "ProgressRecord(sliceInfo=$sliceInfo, uploadedSizeInSlice=$uploadedSize, isUploaded=$uploaded)"
        }
    }

}
