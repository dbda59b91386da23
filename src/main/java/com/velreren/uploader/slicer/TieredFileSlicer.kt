/*
 * Divides a file into a tail of one to ten toBytes(1) slices at its end and a head of toBytes(1)
 * blocks before it. The tail grows with file length. Tail slices are numbered from 0, and head
 * numbering continues after the last tail index, so both methods depend on the same size bands.
 */
package com.velreren.uploader.slicer

import com.velreren.logger.Preconditions
import kotlin.math.min

/**
 * 分类型的文件切片器，切片大小为 1 MB
 */
@Suppress("Duplicates")
open class TieredFileSlicer : FileSlicer() {

    override val blockSize = Preconditions.toBytes(1)

    /**
     * 获取头部切片信息
     */
    open fun getHeadSlices(): List<SliceInfo> {
        val fileTemp = file

        if (fileTemp == null || fileTemp.length() <= 0) {
            return emptyList()
        }

        val result = mutableListOf<SliceInfo>()

        val fileLength = fileTemp.length()
        // The start of 2 matches the two tail slices of the 2 to 50 MB band. The larger bands add
        // 3 and 8 to match their 5 and 10 tail slices.
        var sliceIndex = 2

        // The existing comments read toBytes(n) as n MB. Up to 2 MB everything is tail, so the
        // head is empty.
        if (fileLength <= Preconditions.toBytes(2)) {
            // 文件不超过 2MB
        } else if (fileLength <= Preconditions.toBytes(50)) {
            // 文件大于 2MB，不超过 50MB
            var sliceOffset = 0L
            // A 4.5 MB file gives [0, 1 MB) at index 2, [1, 2 MB) at index 3 and [2, 2.5 MB) at
            // index 4, and the short slice ends the loop. The last 2 MB is tail.
            while (sliceOffset < fileLength - Preconditions.toBytes(2)) {
                val sliceInfo = SliceInfo(sliceOffset, min(sliceOffset + blockSize.toLong(), fileLength - Preconditions.toBytes(2)) - 1, sliceIndex)

                result.add(sliceInfo)
                sliceIndex++

                if (sliceInfo.end - sliceInfo.start + 1 < blockSize) {// 最后不足一个切片了
                    break
                }

                sliceOffset += blockSize.toLong()
            }
        } else if (fileLength <= Preconditions.toBytes(200)) {
            // 文件大于 50MB，不超过 200MB
            var sliceOffset = 0L
            // sliceIndex becomes 5, after tail indexes 0 to 4.
            sliceIndex += 3
            while (sliceOffset < fileLength - Preconditions.toBytes(5)) {
                val sliceInfo = SliceInfo(sliceOffset, min(sliceOffset + blockSize.toLong(), fileLength - Preconditions.toBytes(5)) - 1, sliceIndex)

                result.add(sliceInfo)
                sliceIndex++

                if (sliceInfo.end - sliceInfo.start + 1 < blockSize) {// 最后不足一个切片了
                    break
                }

                sliceOffset += blockSize.toLong()
            }
        } else {
            // 文件大于 200MB
            var sliceOffset = 0L
            // sliceIndex becomes 10, after tail indexes 0 to 9.
            sliceIndex += 8
            while (sliceOffset < fileLength - Preconditions.toBytes(10)) {
                val sliceInfo = SliceInfo(sliceOffset, min(sliceOffset + blockSize.toLong(), fileLength - Preconditions.toBytes(10)) - 1, sliceIndex)

                result.add(sliceInfo)
                sliceIndex++

                if (sliceInfo.end - sliceInfo.start + 1 < blockSize) {// 最后不足一个切片了
                    break
                }

                sliceOffset += blockSize.toLong()
            }
        }

        return result
    }

    /**
     * 获取尾部切片信息
     */
    open fun getTailSlices(): List<SliceInfo> {
        val fileTemp = file

        if (fileTemp == null || fileTemp.length() <= 0) {
            return emptyList()
        }

        val result = mutableListOf<SliceInfo>()

        val fileLength = fileTemp.length()

        if (fileLength <= Preconditions.toBytes(2)) {
            // 文件不超过 2MB
            if (fileLength <= Preconditions.toBytes(1)) {
                result.add(SliceInfo(0, fileLength - 1, 0))
            } else {
                // A file over 1 MB but no larger than 2 MB is split at 1 MB into index 0 and index
                // 1.
                result.add(SliceInfo(0, Preconditions.toBytes(1) - 1L, 0))
                result.add(SliceInfo(Preconditions.toBytes(1).toLong(), fileLength - 1, 1))
            }
        } else if (fileLength <= Preconditions.toBytes(50)) {
            // 文件大于 2MB，不超过 50MB
            result.add(SliceInfo(fileLength - Preconditions.toBytes(2), fileLength - Preconditions.toBytes(1) - 1, 0))
            // Together with the slice before it, this makes the last 2 MB two 1 MB tail slices at
            // indexes 0 and 1.
            result.add(SliceInfo(fileLength - Preconditions.toBytes(1), fileLength - 1, 1))
        } else if (fileLength <= Preconditions.toBytes(200)) {
            // 文件大于 50MB，不超过 200MB
            for (i in 0 until 5) {
                // Slice i is the i-th of the last five 1 MB blocks: i = 0 starts 5 MB before the
                // end, and i = 4 ends at the final byte.
                result.add(SliceInfo(fileLength - Preconditions.toBytes(5 - i), fileLength - Preconditions.toBytes(4 - i) - 1, i))
            }
        } else {
            // 文件大于 200MB
            for (i in 0 until 10) {
                // The same pattern applies over the last ten 1 MB blocks, at indexes 0 to 9.
                result.add(SliceInfo(fileLength - Preconditions.toBytes(10 - i), fileLength - Preconditions.toBytes(9 - i) - 1, i))
            }
        }

        return result
    }


}
