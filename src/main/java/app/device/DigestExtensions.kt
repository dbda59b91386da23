package app.device

import java.io.File

/**
 * 计算文件 md5
 */
fun File.md5OfFile(): String {
    // Same result as DigestUtils; an unreadable file gives an empty string.
    return DigestUtils.md5OfFile(this)
}


/**
 * 计算字符串的 md5
 */
fun String.md5OfString(): String {
    return DigestUtils.md5OfString(this)
}

/**
 * 计算文件 sha1
 */
fun File.sha1OfFile(): String {
    return DigestUtils.sha1OfFile(this)
}
