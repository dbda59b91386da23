/*
 * Provides File and zip helpers for creating, deleting, moving, hashing and unpacking files.
 * Unpacking runs as follows: unzipOrThrow makes sure the target directory exists and opens the
 * archive, and unzipTo walks its entries. For each entry, resolveEntryFile rejects any path that
 * lands outside the target, and InputStream.writeTo copies the bytes and closes both streams.
 * Directory and containment failures throw, while create and makeExist report failure quietly.
 */
package file.util

import app.device.md5OfFile
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * 判断路径是否指向文件夹，如果这个路径对应一个文件，则会抛出异常。如果路径指向的文件夹不存在，则创建文件夹。
 * @receiver [File]
 */
private fun File.ensureDirectory(): File = apply {
    // An existing directory passes untouched; for example, a path to an existing file throws "This
    // path is not a directory."
    if (isFile || !exists() && !mkdirs()) {
        throw RuntimeException(if (isFile) "This path is not a directory." else "Failed to create directory.")
    }
}

/**
 * 从当前文件目录下获取子文件。
 * @param fileName 子文件的文件名
 */
fun File.resolveChild(fileName: String): File = File(this, fileName)

/**
 * 扩展[File]，创建一个文件
 * 注意，该函数不仅仅包含[File.createNewFile]的功能，另外还做了一些处理，如果父目录不存在，则先创建目录。
 * 该函数只会返回是否创建成功，如果需要抛出异常，请手动调用：`if (createNewFile()) ... else throw RuntimeException()`
 * @receiver File 文件
 * @return Boolean 是否创建成功
 */
fun File.create(): Boolean = exists() || (parentFile?.exists() == true || parentFile?.mkdirs() == true) && createNewFile()

/**
 * 如果文件存在，删除文件。如果是文件夹，删除文件夹及其下的所有文件
 * @return Boolean 是否删除成功
 */
fun File.deleteOnExist(): Boolean = if (exists() && isFile) {
    delete()
} else if (exists() && isDirectory) {
    deleteRecursively()
} else {
    // There is nothing to delete, so the call still counts as a success.
    true
}

/**
 * 获取文件长度
 *
 * @receiver File 文件
 * @return Long 长度
 */
fun File.length(): Long = this.runCatching { length() }.getOrNull() ?: 0L

/**
 * 判断一个文件的MD5与指定的值是否一致。（字符串忽略大小写）
 *
 * 如果文件不存在，或计算mda结束后，与指定值不一致，则认为MD5不正确，返回的值为false。
 * @param md5 String 期望的MD5值
 * @return Boolean 是否一致
 */
fun File.isMd5Same(md5: String): Boolean = exists() && md5OfFile().equals(md5, true)

/**
 * 如果文件夹不存在，则先创建文件夹。否则什么都不做。
 *
 * **注意：** 正常情况下，这个方法的返回值应该和[ensureDirectory]是一样的。所以这个返回值应具体情况具体使用。
 * @return File 当前文件夹，创建失败时不会抛出异常。
 */
fun File.makeExist() = apply { runCatching { mkdirs() } }

/**
 * 将一个文件移动到指定的位置
 * @param target 目标文件
 */
fun File.moveTo(target: File) {
    // Overwrite is on, so an existing target is replaced; the source is deleted only once the
    // target exists.
    this.copyTo(target, true)
    if (target.exists()) {
        delete()
    } else {
        throw IllegalStateException("move failed: $this -> $target")
    }
}

/**
 * 解压Zip到指定目录的扩展方法
 * @param dirPath 需要解压到的目录路径，必须传一个有效路径，如果不是规范路径则会出现异常
 */
fun File.unzipOrThrow(dirPath: String) {
    File(dirPath).ensureDirectory()
    ZipFile(this).use { it.unzipTo(dirPath) }
}

fun ZipFile.unzipTo(dir: String) {
    // The canonical form is what resolveEntryFile compares against, so the containment check works
    // on resolved paths.
    val baseDir = File(dir).ensureDirectory().canonicalFile
    val enumeration = entries()
    while (enumeration.hasMoreElements()) {
        val entry = enumeration.nextElement()
        if (entry.isDirectory) {
            resolveEntryFile(baseDir, dir, entry.name).mkdirs()
        } else {
            val file = resolveEntryFile(baseDir, dir, entry.name)
            val input = getInputStream(entry)
            if (!file.exists()) {
                // create also makes missing parent folders, which matters when the archive has no
                // directory entry before the file.
                file.create()
            }
            // writeTo's defaults close both the entry stream and the file stream after the copy.
            FileOutputStream(file).apply { input.writeTo(this, 8192) }
        }
    }
}

/**
 * 根据压缩包条目名称得到输出文件，条目必须位于解压目录之内
 */
private fun resolveEntryFile(baseDir: File, dir: String, entryName: String): File {
    // The path is built from the raw dir and then made canonical, so an entry such as "../x"
    // resolves above the base directory and is rejected.
    val file = File("$dir/$entryName")
    val path = file.canonicalPath
    val basePath = baseDir.path
    // Adding the separator stops near-matches: with base /a/b, the path /a/bc/f fails
    // startsWith("/a/b/").
    if (path != basePath && !path.startsWith(basePath + File.separator)) {
        throw IllegalStateException("Zip entry is outside of the target directory: $entryName")
    }
    return file
}

/**
 * 将一个流写入到一个文件中。调用这个方法后，输入流和文件对应的输出流都会被关闭。
 *
 * @param input 输入的流
 * @param bufferSize 每次写入时读取的缓存区大小，默认为8192
 */
internal fun File.writeStream(input: InputStream, bufferSize: Int = 8192) {
    runCatching {  // 将FileOutputStream创建及读取异常放到一起
        val bs = ByteArray(bufferSize)
        // Each pass writes exactly the len bytes just read, so a short last read adds no stale
        // buffer bytes.
        input.use { fis -> FileOutputStream(this).use { fos -> var len = 0; while (fis.read(bs).also { size -> len = size } != -1) fos.write(bs, 0, len) } }
    }.getOrThrow()
}
