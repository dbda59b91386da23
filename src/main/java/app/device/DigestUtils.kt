/*
 * Computes MD5 and SHA-1 hex digests of files and MD5 hex digests of strings, selecting Java
 * security algorithm names from a private enum. Files are streamed through a DigestInputStream,
 * strings are hashed in a single update, and both digests are rendered by toHex as lowercase hex.
 */
package app.device

import java.io.File
import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.MessageDigest

object DigestUtils {

    private enum class Algorithm(val value: String) {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256")
    }

    /**
     * 计算文件的 md5
     * @param file 文件
     */
    fun md5OfFile(file: File): String {
        return hashFile(file, Algorithm.MD5)
    }

    /**
     * 计算字符串的 md5
     * @param plaintext 原文
     */
    fun md5OfString(plaintext: String): String {
        return hashString(plaintext, Algorithm.MD5)
    }

    /**
     * 计算文件的 sha1
     * @param file 文件
     */
    fun sha1OfFile(file: File): String {
        return hashFile(file, Algorithm.SHA1)
    }

    private fun hashFile(file: File, algorithm: Algorithm): String {
        val messageDigest = MessageDigest.getInstance(algorithm.value)

        // Any failure opening or reading the file, such as a missing path, yields an empty string
        // instead of an exception.
        return runCatching {
            FileInputStream(file).use {
                DigestInputStream(it, messageDigest).use {
                    // 2 shl 13 is 16384 bytes; every read through DigestInputStream also updates
                    // the digest, so the loop only has to drain the stream.
                    val buffer = ByteArray(2 shl 13)
                    while (it.read(buffer) > 0);
                }
            }
            messageDigest.digest().toHex()
        }.getOrElse {
            ""
        }
    }

    private fun hashString(plaintext: String, algorithm: Algorithm): String {
        val md = MessageDigest.getInstance(algorithm.value)
        md.reset()
        // Kotlin's toByteArray encodes as UTF-8, so the hash is taken over those bytes.
        md.update(plaintext.toByteArray())
        return md.digest().toHex()
    }

    private fun ByteArray.toHex(): String {
        val sb = StringBuilder()
        forEach {
            // Masking maps a signed byte to 0..255: byte -1 becomes 255, giving "ff"; byte 10
            // gives "a", padded to "0a", so every byte is two characters.
            val hex = it.toInt() and 0xFF
            val hexStr = Integer.toHexString(hex)
            if (hexStr.length == 1) {
                sb.append("0").append(hexStr)
            } else {
                sb.append(hexStr)
            }
        }
        return sb.toString()
    }

}
