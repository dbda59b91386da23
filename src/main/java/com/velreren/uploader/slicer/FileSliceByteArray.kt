/*
 * Holds bytes read from a file together with their inclusive start and end offsets, and can turn
 * the bytes into a hex digest string through HashUtils.
 */
package com.velreren.uploader.slicer

import com.velreren.logger.HashUtils

/**
 * 文件切片字节数组
 */
class FileSliceByteArray(val bytes: ByteArray, val start: Long, val end: Long) {

    /**
     * 把切片进行散列，并转换为字符串
     */
    fun toEncodedString(): String {
        // An empty byte array yields an empty string without hashing.
        return if (bytes.isEmpty()) {
            ""
        } else {
            HashUtils.toHex(HashUtils.digest(bytes))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileSliceByteArray

        // Array contents are compared, not references, so two separate reads of the same range are
        // equal.
        if (!bytes.contentEquals(other.bytes)) return false
        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bytes.contentHashCode()
        result = 31 * result + start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileSliceByteArray(bytes=${bytes.contentToString()}, start=$start, end=$end)"
    }


}
