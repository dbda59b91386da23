/*
 * Splits a file into a tail region counted from its end and a head region covering everything
 * before it, each listed as SliceInfo in blocks of toBytes(5). Tail slices take the lowest indexes
 * and head slices continue after them, so the two lists together number every slice once.
 */
package com.velreren.uploader.slicer

import com.velreren.logger.Preconditions
import kotlin.math.min

/**
 * 固定大小的文件切片器，切片大小为 5 MB
 */
class FixedSizeFileSlicer : FileSlicer() {

    override val blockSize = Preconditions.toBytes(5)

    /**
     * 获取头部切片信息
     */
    fun getHeadSlices(): List<SliceInfo> {
        val fileTemp = file

        if (fileTemp == null || fileTemp.length() <= 0) {
            return emptyList()
        }

        val result = mutableListOf<SliceInfo>()

        val fileLength = fileTemp.length()
        var sliceIndex = 1

        // The existing comments read toBytes(n) as n MB. Up to 5 MB the whole file is one tail
        // slice, so the head list stays empty.
        if (fileLength <= Preconditions.toBytes(5)) {
            // 文件不超过 5MB
        } else if (fileLength <= Preconditions.toBytes(200)) {
            // 文件大于 5MB，不超过 200MB
            var sliceOffset = 0L
            // A 12 MB file gives head slices [0, 5 MB) at index 1 and [5 MB, 7 MB) at index 2, and
            // the short slice ends the loop. The last 5 MB is the tail.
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
            // Above 200 MB, two tail slices take indexes 0 and 1, so the head starts at 2.
            sliceIndex++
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
    fun getTailSlices(): List<SliceInfo> {
        val fileTemp = file

        if (fileTemp == null || fileTemp.length() <= 0) {
            return emptyList()
        }

        val result = mutableListOf<SliceInfo>()

        val fileLength = fileTemp.length()

        if (fileLength <= Preconditions.toBytes(5)) {
            // 文件不超过 5MB
            result.add(SliceInfo(0, fileLength - 1, 0))
        } else if (fileLength <= Preconditions.toBytes(200)) {
            // 文件大于 5MB，不超过 200MB
            result.add(SliceInfo(fileLength - Preconditions.toBytes(5), fileLength - 1, 0))
        } else {
            // 文件大于 200MB
            result.add(SliceInfo(fileLength - Preconditions.toBytes(10), fileLength - Preconditions.toBytes(5) - 1, 0))
            // This second tail slice is the final 5 MB at index 1. It comes right after the index
            // 0 slice that covers the 5 MB before it.
            result.add(SliceInfo(fileLength - Preconditions.toBytes(5), fileLength - 1, 1))
        }

        return result
    }

}
