/*
 * Saves a file sent over a socket into a per-type directory under external storage, stopping at
 * the size given in the head packet. download checks the target path and copies 4096-byte chunks
 * while posting throttled progress events. In its finally block it closes the stream and calls
 * onDownloadFinished, which either deletes a short file or requests a media scan and sends a
 * success message. The byte count and path are fields shared by these steps.
 */
package com.calrovel.android.libraries.socket.handler

import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.facebook.react.bridge.ReactContext
import com.calrovel.android.libraries.socket.handler.model.FileDetail
import com.calrovel.android.vrapp.logger.AppLogger
import com.calrovel.android.vrapp.util.FileUtils
import com.calrovel.android.vrapp.util.PathUtils
import com.calrovel.android.vrapp.util.ThrottleTimer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 文件下载功能类
 */
class FileDownloader(val context: ReactContext) {

    private val throttler: ThrottleTimer by lazy(ThrottlerFactory)
    lateinit var fileOutputStream: FileOutputStream
    private var downloadedBytes = 0
    private var filePath: String? = null

    /**
     * 写入文件数据，收完文件后结束下载
     * @param headEntity 文件属性包
     * @param inputStream socket数据流
     */
    fun download(headEntity: FileDetail, inputStream: InputStream) {
        // A null target returns before the try, so no finish handling or message happens.
        val file = resolveTargetFile(headEntity) ?: return
        try {
            filePath = file.absolutePath

            // Returns inside the try still pass through finally, where a zero byte count against a
            // positive size deletes the path.
            if (!FileUtils.isStorageReady()) return

            if (file.exists()) file.delete()
            if (!FileUtils.ensureFile(file)) return
            fileOutputStream = FileOutputStream(file, false)
            downloadedBytes = 0
            val buffer = ByteArray(4096)
            var count: Int
            val startTime = System.currentTimeMillis()
            while (true) {
                count = inputStream.read(buffer)
                if (count == -1) break
                // Progress is posted before this chunk is added, so it reports the bytes received
                // before it.
                notifyProgress(downloadedBytes, headEntity.size)
                downloadedBytes += count
                // The final chunk is trimmed to the declared size. With size 10000 and full
                // 4096-byte reads, the count reaches 12288 on the third read, so only 10000 - 8192
                // = 1808 bytes are written and the loop stops.
                val toEnd = downloadedBytes >= headEntity.size
                if (toEnd) {
                    count = headEntity.size - (downloadedBytes - count)
                    AppLogger.log("+++dataFile  after", "${count}+__${downloadedBytes}____${headEntity.size}")
                }
                fileOutputStream.write(buffer, 0, count)
                if (toEnd) break
            }
            fileOutputStream.flush()
            AppLogger.log("+++dataFile", "${(System.currentTimeMillis() - startTime).toString()}____${downloadedBytes}")


        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // The stream is unset when a return or exception comes before it is opened.
                if (this::fileOutputStream.isInitialized) fileOutputStream.close()
                onDownloadFinished(context, headEntity)
                downloadedBytes = 0
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据文件属性包得到下载目录中的目标文件，文件不在下载目录内时返回null
     */
    private fun resolveTargetFile(headEntity: FileDetail): File? {
        return try {
            val dirName: String = PathUtils.getDirectoryName(headEntity.fileType)
            val path =
                Environment.getExternalStorageDirectory().absolutePath + File.separator + dirName
            val file = File(path, headEntity.name)
            val basePath = File(path).canonicalPath
            // Canonical paths resolve ".." and links, so a name that lands outside the directory,
            // or on the directory itself, gives null.
            if (file.canonicalPath.startsWith(basePath + File.separator)) file else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun notifyProgress(loaded: Int, total: Int) {
        throttler.post(Runnable {
            // This is the fraction of the total: 4096 of 10000 gives 0.4096.
            val fileProgress = (loaded * 1f / total).toDouble()
            SocketEventEmitter.emitAsync(fileProgress, "file_download_progress", context)
        })
    }

    /**
     * 下载成功结束时对媒体库刷新，且发msg给ui显示
     */
    private fun onDownloadFinished(context: ReactContext, headEntity: FileDetail) {
        // If the stream ended or failed before the declared size, the count stays short, so the
        // partial file is removed and no message is sent.
        if (downloadedBytes < headEntity.size) {
            File(filePath).delete()
            return
        }
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath))))
        SocketEventEmitter.emitMessage("下载成功", headEntity, "file_download_message", context)
    }
}
