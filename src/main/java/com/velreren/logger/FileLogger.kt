/*
 * Appends timestamped log lines per business key to a text file in the log directory's mix folder,
 * and uploads earlier log files in the background. createLogFile must run first for a business: it
 * creates the file, records its path in activeFiles, and starts a thread. On network types 1 or 3,
 * that thread collects every other file in the folder, prunes empty, .gz and old files, then gzips
 * and posts each one that remains. logInfo, logError and logRequest format lines and write them to
 * the recorded path. Each upload writes a sibling .gz, posts it, deletes the .gz, and removes the
 * source only after an HTTP 200.
 */
package com.velreren.logger

import com.velreren.upload.config.BifrostUrlConfig
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.logger.NetworkUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.zip.GZIPOutputStream
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 通过文件记录日志
 */
object FileLogger {
    // business -> 当前写入的日志文件路径
    private val activeFiles = mutableMapOf<String, String>()

    /**
     * 上传压缩文件
     * @param url 上传地址
     * @param file 压缩文件
     */
    private fun postFile(
        url: String,
        file: File,
        headers: Map<String, String>
    ): Response? {

        // The whole file becomes the request body and is read when the call executes, so it must
        // still exist until execute returns.
        val contentType: MediaType? = MediaType.parse("application/zip")
        val requestBody = RequestBody.create(contentType, file)

        val requestBuilder = Request.Builder()
        for (info in headers) {
            requestBuilder.addHeader(info.key, info.value)
        }

        val request = requestBuilder.url(url).post(requestBody).build()

        // A new client is built for every upload, so OkHttp's default timeouts apply.
        val client = OkHttpClient().newBuilder().build()

        // Any HTTP status comes back as a Response that the caller must close; only an IOException
        // during the call yields null.
        return try {
            val response = client.newCall(request).execute()
            val codeInfo = "e = ${response.code()}"

            return response
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    private fun daysBetween(oldTime: Long, newTime: Long): Int {
        val localCalendar = Calendar.getInstance()

        localCalendar.timeInMillis = oldTime
        val oldYear = localCalendar.get(Calendar.YEAR)
        val oldDay = localCalendar.get(Calendar.DAY_OF_YEAR)
        val oldInfo = " oldYear = $oldYear  oldDay = $oldDay"

        localCalendar.timeInMillis = newTime
        val newYear = localCalendar.get(Calendar.YEAR)
        val newDay = localCalendar.get(Calendar.DAY_OF_YEAR)
        val newInfo = " newYear = $newYear  newDay = $newDay"

        // Each year counts as 365 days. For example, old = day 365 of one year and new = day 2 of
        // the next gives 1*365 + (2 - 365) = 2. A newTime earlier than oldTime gives a negative
        // result.
        return (newYear - oldYear) * 365 + (newDay - oldDay)
    }

    private fun formatCompactTimestamp(): String {
        // Produces 14 digits, year through second, with no separators; two files created for one
        // business within the same second get the same name.
        return SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(Date())
    }

    /**
     * 返回目录中待处理的文件
     */
    private fun collectPendingFiles(path: String): Array<File>? {
        val logDir: File = File(path)
        // Returns null when the folder is missing or no business has opened a log file yet. Active
        // paths are excluded because those files are still being written.
        if (logDir.exists() && activeFiles.isNotEmpty()) {

            // 收集文件
            val allFiles =
                logDir.walk()
                    .filter { f: File ->
                        f.isFile && !activeFiles.containsValue(f.absolutePath)
                    }.toCollection(ArrayList()).toTypedArray()

            // 删除空文件
            deleteEmptyFiles(allFiles)

            // 删除压缩文件
            val gzipFiles: Array<File> = logDir.listFiles() ?: emptyArray()
            // listFiles is not recursive, so .gz and age pruning only reach files directly in this
            // folder, unlike the recursive walks.
            deleteGzipFiles(gzipFiles)

            // 删除旧日志文件
            val oldLogFiles = logDir.listFiles() ?: emptyArray()
            deleteOldFiles(oldLogFiles)

            // The folder is walked a second time because the pruning above removed files; only the
            // survivors, still excluding active paths, are returned.
            val pendingFiles = logDir.walk()
                .filter { f: File ->
                    f.isFile && !activeFiles.containsValue(f.absolutePath)
                }.toCollection(ArrayList()).toTypedArray()

            return pendingFiles
        }

        return null
    }


    /**
     * 压缩文件
     * @param file 待压缩文件
     */
    private fun compressFile(file: File?) {
        // Failures are printed and swallowed; uploadFile detects success only by checking whether
        // the .gz exists afterwards.
        if (file == null || !file.exists() || !file.isFile) {
            return
        }
        try {
            gzipFile(file, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上传文件
     * @param file 上传的文件
     * @param deleteSource 是否删除本地源文件
     */
    private fun uploadFile(file: File?, deleteSource: Boolean) {
        if (file == null) {
            return
        }
        if (!file.isFile) {
            return
        }
        if (!file.exists()) {
            return
        }

        val addInfo = "add zip file = ${file.name}"

        // 压缩文件
        compressFile(file)

        // 上传压缩文件
        val gzfile = File(file.path + ".gz")
        // If compression failed, the source is left untouched for a later pass.
        if (!gzfile.exists() || !gzfile.isFile) {
            return
        }
        // The .gz is deleted whatever the outcome, so a failed upload is retried later from the
        // source file.
        val result = uploadGzipFile(gzfile)

        // 删除压缩文件
        gzfile.delete()

        // 删除本地日志文件
        if (result && deleteSource) {
            val deleteInfo = "delete log file = ${file.name}"
            file.delete()
        }
    }

    /**
     * 删除空文件
     */
    private fun deleteEmptyFiles(files: Array<File>) {
        if (files.isEmpty()) {
            return
        }

        for (file in files) {
            if (file.exists() && file.isFile) {
                val size = file.length()
                // Zero-byte files are removed so they are never posted.
                if (size == 0L) {
                    val deleteInfo = "delete empty file = ${file.name}"
                    file.delete()
                }
            }
        }
    }

    /**
     * 清空压缩文件
     */
    private fun deleteGzipFiles(files: Array<File>) {

        if (files.isEmpty()) {
            return
        }

        for (file in files) {
            if (file.exists() && file.isFile) {
                // Only the name suffix is checked, so any archive in the folder is removed before
                // fresh ones are written next to their sources.
                if (file.name.endsWith(".gz")) {
                    val deleteInfo = "delete zip file = ${file.name}"
                    file.delete()
                }
            }
        }
    }

    /**
     * 清除过期日志文件
     */
    private fun deleteOldFiles(files: Array<File>) {

        if (files.isEmpty()) {
            return
        }

        val currentTime = System.currentTimeMillis()
        for (file in files) {
            if (file.exists() && file.isFile) {
                val lastTime = file.lastModified()
                // A file last modified 8 calendar days ago gives days = 8 and is deleted, while
                // one from 7 days ago is kept. A negative count, meaning a modification time after
                // now, is also deleted.
                val days = daysBetween(lastTime, currentTime)
                // 最多上传1周以前的数据
                val deleted = days > 7 || days < 0
                if (deleted) {
                    val deleteInfo = "delete old file = ${file.name}"
                    file.delete()
                }
            }
        }
    }

    /**
     * 上传压缩文件
     * @return 是否成功
     */
    private fun uploadGzipFile(file: File): Boolean {
        val headers = HashMap<String, String>()
        headers["File-Name"] = file.name
        headers["Content-Encoding"] = "gzip"

        // The Content-Encoding header marks the body as gzip, while postFile labels its content
        // type application/zip.
        val response: Response? = postFile(BifrostUrlConfig.getUrl(), file, headers)
        if (response == null) {
            val resultInfo = "result = null logFIle = ${file.name}"
        } else {
            val resultInfo = "result = ${response} logFIle = ${file.name}"
            // Closing first releases the connection; code() still returns the stored status
            // afterwards.
            response.close()
            // Only exactly 200 counts as success; any other code returns false, so the source file
            // is kept.
            if (response.code() == 200) {
                return true
            }
        }
        return false
    }

    private fun uploadDirectoryAsync(path: String, deleteSource: Boolean) {
        // Runs off the caller's thread so createLogFile returns without waiting on the network;
        // nothing joins or tracks this thread.
        Thread(Runnable {
            val netType: Int = NetworkUtils.getNetType(UploadEnvManager.appContext)
            val netInfo = "net type = $netType"
            // Only network types 1 or 3 from NetworkUtils start a pass; any other value skips
            // uploading until the next createLogFile.
            if (netType == 1 || netType == 3) {
                uploadZipsInDirectory(path, deleteSource)
            }
        }).start()
    }

    private fun uploadZipsInDirectory(path: String, deleteSource: Boolean) {
        val pendingFiles = collectPendingFiles(path)
        if (pendingFiles == null || pendingFiles.isEmpty()) {
            return
        }

        // Files are uploaded one after another, and a failure on one does not stop the rest.
        for (file in pendingFiles) {
            uploadFile(file, deleteSource)
        }
    }


    /**
     * 压缩文件
     */
    @Throws(Exception::class)
    fun gzipFile(file: File, deleteSource: Boolean) {
        // Output goes to the same path plus .gz, overwriting any archive already there.
        val `in`: FileInputStream = FileInputStream(file)
        val out = FileOutputStream(file.path + ".gz")

        writeGzip(`in`, out)

        `in`.close()

        out.flush()

        out.close()

        // 删除源文件
        if (deleteSource) {
            // uploadFile passes false so it can delete the source only after a successful upload.
            file.delete()
        }
    }


    @Throws(Exception::class)
    fun writeGzip(`is`: InputStream, os: OutputStream) {
        val outGz = GZIPOutputStream(os)
        val buf = ByteArray(1024)
        var len = 0
        // Copies in 1024-byte chunks until read returns -1.
        while (`is`.read(buf, 0, buf.size).also { len = it } != -1) {
            outGz.write(buf, 0, len)
        }
        outGz.finish()
        outGz.flush()
        // Closing the GZIPOutputStream also closes os.
        outGz.close()
    }

    /**
     * 写入错误日志
     */
    fun logError(business: String, tag: String, err: String?) {
        // Throws unless createLogFile has registered a non-empty path for this business.
        if (activeFiles.isEmpty() || activeFiles[business].isNullOrEmpty()) {
            throw Exception("Logger not initialized")
        }

        // Line layout: yyyy-MM-dd HH:mm:ss time, calling thread id, a fixed Publish marker, the
        // level, the tag in brackets, then the message; a null err is written as the text null.
        val line =
            "${formatTimestamp()} ${android.os.Process.myTid()} Publish  ERROR - [$tag] $err\n"
        SafeFileWriter.writeStringToFile(line, activeFiles[business]!!, true)
    }

    /**
     * 写入Http请求日志
     */
    fun logRequest(business: String, tag: String, request: Request) {
        // Writes three INFO lines: a start marker, the URL and the headers. It throws if the
        // business has no log file, and the body is not logged.
        logInfo(business,tag, "[OkHttp] ---> Start:")
        logInfo(business, tag, "[OkHttp] url: " + request.url())
        logInfo(business, tag, "[OkHttp] headers: " + request.headers())
    }

    fun logInfo(business: String, tag: String, info: String?) {
        if (activeFiles.isEmpty() || activeFiles[business].isNullOrEmpty()) {
            throw Exception("Logger not initialized")
        }

        val line =
            "${formatTimestamp()} ${android.os.Process.myTid()} Publish  INFO - [$tag] $info\n"
        SafeFileWriter.writeStringToFile(line, activeFiles[business]!!, true)
    }

    private fun formatTimestamp(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Date())
    }

    /**
     * 新建日志文件
     */
    @Throws(IOException::class)
    fun createLogFile(business: String) {

        val env = UploadEnvManager

        // The result of mkdirs is not checked; if the folder still does not exist, createNewFile
        // throws IOException.
        var folder = File(env.getLogDir(), "mix")
        if (!folder.exists()) {
            folder.mkdirs()
        }

        var fileName = "mix"
        // Name layout is mix_<appId>_<business>_<qyId>_<deviceModel>_<yyyyMMddHHmmss>.txt.
        fileName += "_" + env.getModuleAppId(business)
        // biz
        fileName += "_" + business
        fileName += "_" + env.qyId
        fileName += "_" + env.deviceModel
        // timestamp
        fileName += "_" + formatCompactTimestamp()

        fileName += ".txt"

        val file = File(folder, fileName)
        // If a file with this name already exists, createNewFile returns false rather than
        // throwing, and that file is reused.
        file.createNewFile()

        // Replaces any earlier path for this business, so new lines go to the new file and the old
        // one can be picked up by the upload pass.
        activeFiles.put(business, file.absolutePath)

        // 上传以前的文件
        uploadDirectoryAsync(File(env.getLogDir(), "mix").absolutePath, true)
    }


}
