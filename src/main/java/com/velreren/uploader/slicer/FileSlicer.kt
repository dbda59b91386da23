/*
 * Reads fixed-size blocks or arbitrary inclusive byte ranges of a file into FileSliceByteArray
 * objects, and lists the file's block layout as SliceInfo entries. Subclasses supply blockSize.
 * file must be set before any call, and tag labels the error logs. Invalid arguments or read
 * failures are logged and yield null.
 */
package com.velreren.uploader.slicer

import com.velreren.logger.FileLogger
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.ceil
import kotlin.math.min

/**
 * 文件切片器
 */
abstract class FileSlicer {

    companion object {
        private const val TAG = "FileSlicer"
    }

    var file: File? = null
    var tag: String? = null

    abstract val blockSize: Int

    /**
     * 按索引读取分块文件
     *
     * @param index 以0开始，如需获取第11块，那么请传10
     */
    fun getSliceByIndex(index: Int): FileSliceByteArray? {
        val fileTemp = file

        // Rejects a negative index and any index whose block would start at or past the end of the
        // file.
        if (fileTemp == null || index < 0 || blockSize <= 0 || blockSize.toLong() * index >= fileTemp.length()) {
            FileLogger.logError(tag ?: "unknown", TAG, "getFileSliceByRange error, index $index, length ${fileTemp?.length()}")
            return null
        }

        var randomAccessFileTemp: RandomAccessFile? = null

        try {
            randomAccessFileTemp = RandomAccessFile(fileTemp, "r")
            // Despite its name, endIndex is the block length: the bytes left from the block start,
            // capped at blockSize. With blockSize 4 and a 10-byte file, index 2 starts at 8, holds
            // 2 bytes and ends at 9.
            val endIndex = (fileTemp.length() - blockSize.toLong() * index).coerceAtMost(blockSize.toLong())
            val blockBytes = ByteArray(endIndex.toInt())

            randomAccessFileTemp.seek(blockSize.toLong() * index)// 指针跳到相应位置
            randomAccessFileTemp.read(blockBytes)

            return FileSliceByteArray(blockBytes, blockSize.toLong() * index, blockSize.toLong() * index + endIndex - 1)
        } catch (e: Exception) {
            e.printStackTrace()

            FileLogger.logError(tag ?: "unknown", TAG, "getFileSliceByIndex error: ${e.message}")
        } finally {
            // Closing in finally runs on success and on failure alike.
            randomAccessFileTemp?.close()
        }

        return null
    }

    fun getSliceByRange(start: Long, end: Long): FileSliceByteArray? {
        val fileTemp = file

        // Both bounds are inclusive, end must be non-negative and below the file length, and start
        // must not exceed end.
        if (fileTemp == null || start < 0 || end < 0 || start > end || end >= fileTemp.length()) {
            FileLogger.logError(tag ?: "unknown", TAG, "getFileSliceByRange error, start $start end $end, length ${fileTemp?.length()}")
            return null
        }

        var randomAccessFileTemp: RandomAccessFile? = null

        try {
            randomAccessFileTemp = RandomAccessFile(fileTemp, "r")
            // The range is inclusive, so start 8 and end 9 read 2 bytes.
            val blockBytes = ByteArray((end - start + 1).toInt())

            randomAccessFileTemp.seek(start)
            randomAccessFileTemp.read(blockBytes)

            return FileSliceByteArray(blockBytes, start, end)
        } catch (e: Exception) {
            e.printStackTrace()

            FileLogger.logError(tag ?: "unknown", TAG, "getFileSliceByRange error: ${e.message}")
        } finally {
            randomAccessFileTemp?.close()
        }

        return null
    }

    /**
     * 获取所有切片信息
     */
    open fun getSlices(): List<SliceInfo> {
        val fileTemp = file

        if (fileTemp == null || fileTemp.length() <= 0) {
            return emptyList()
        }

        val result = mutableListOf<SliceInfo>()

        val fileLength = fileTemp.length()
        var sliceIndex = 0

        var sliceOffset = 0L
        // Uses the same layout as getSliceByIndex, indexed from 0: with blockSize 4 and 10 bytes
        // this yields [0,3], [4,7] and [8,9].
        while (sliceOffset < fileLength) {
            result.add(SliceInfo(sliceOffset, min(sliceOffset + blockSize.toLong(), fileLength) - 1, sliceIndex))
            sliceOffset += blockSize.toLong()
            sliceIndex++
        }

        return result
    }

    fun getSliceCount(): Int {
        // Rounds up, so the same 10-byte file has 3 slices. A null file gives 0.
        return ceil(1.0 * (file?.length() ?: return 0) / blockSize).toInt()
    }


}
