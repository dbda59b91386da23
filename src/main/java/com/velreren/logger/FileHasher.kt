package com.velreren.logger

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Converts bytes to a lowercase hex string.
 *
 * @param bytes the bytes to convert
 * @return the hex string, or an empty string for null or empty input
 */
private fun bytesToHex(bytes: ByteArray?): String {
    val md5str = StringBuilder("")
    var digital: Int
    if (bytes == null || bytes.size == 0)
        return md5str.toString()
    for (i in bytes.indices) {
        digital = bytes[i].toInt()
        // Bytes are signed, so negative values are shifted into 0..255. For example, -1 becomes
        // 255 and prints as "ff".
        if (digital < 0)
            digital += 256
        // Pads each byte to two digits, so 10 prints as "0a".
        if (digital < 16)
            md5str.append("0")
        md5str.append(Integer.toHexString(digital))
    }
    return md5str.toString()
}

/**
 * Calculates the MD5 value of this file.
 *
 * @return the hex digest, or an empty string if reading fails
 */
fun File.md5OfFile(): String {
    var inputStream: FileInputStream? = null
    try {
        val buffer = ByteArray(1024)
        val digest = MessageDigest.getInstance("MD5")
        inputStream = FileInputStream(path)
        // Reads in 1024-byte chunks so that a large file is never held in memory all at once.
        var len: Int = inputStream.read(buffer, 0, 1024)
        while (len != -1) {
            digest.update(buffer, 0, len)
            len = inputStream.read(buffer, 0, 1024)
        }
        inputStream.close()
        return bytesToHex(digest.digest())

    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        inputStream?.close()
    }
    return ""
}

/**
 * The file's MD5 in hex, under the names the uploaders call it by.
 */
object FileHasher {
    fun md5(file: File): String = file.md5OfFile()

    fun hash(file: File): String = file.md5OfFile()

    fun hashOf(file: File): String = file.md5OfFile()
}
