/*
 * Downloads a URL into a file as a Flow of states: progress fractions while bytes stream into a
 * temporary sibling file, then one Success or Failure. download forwards the inner progress flow,
 * optionally unzips the finished file into its own directory, and turns any exception thrown
 * upstream into a Failure emission. All of this runs on Dispatchers.IO. Every download of one
 * instance shares a single OkHttpClient built from the timeout config, and the companion object is
 * such an instance with default settings.
 */
package app.download.coroutine

import app.device.error
import app.device.warn
import file.util.deleteOnExist
import file.util.moveTo
import file.util.unzipOrThrow
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

open class CoroutineDownloader(
    initConfig: TimeoutConfig = TimeoutConfig()
) {
    /**
     * Settings read once, when the client is built; the read timeout is 10 seconds unless given.
     */
    class TimeoutConfig(
        val readTimeoutMillis: Long = 10_000
    )

    class DownloadOptions(
        val finalizeFile: Boolean = false,
    )

    /**
     * A collector sees zero or more Progress values followed by exactly one Success or Failure.
     */
    sealed class DownloadState {
        class Progress(val progress: Float) : DownloadState()
        class Success(val file: File) : DownloadState()
        class Failure(val error: Throwable) : DownloadState()
    }

    fun download(
        url: String?, file: File, options: DownloadOptions
    ): Flow<DownloadState> {
        return flow<DownloadState> {
            warn("CoroutineDownloader", "download start, file: $file")
            if (url == null) error("[${file.name}] url is null")
            // Collecting into this flow passes each Progress straight through and returns only
            // after the temporary file has been moved, so unzipping sees the complete file.
            buildDownloadFlow(client, url, file).collect(this)
            if (options.finalizeFile) file.unzipOrThrow(file.parent ?: error("parent dir is null"))
            warn("CoroutineDownloader", "download success, file: $file")
            emit(DownloadState.Success(file))
        }.catch { ex ->
            error("CoroutineDownloader", "download failure, file: $file", ex)
            // catch only handles exceptions from upstream, so the Failure comes after any Progress
            // already emitted.
            emit(DownloadState.Failure(ex))
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Writes the response into a temporary file next to [file], reporting progress,
     * and moves it to [file] once both streams are closed.
     */
    private fun buildDownloadFlow(
        client: OkHttpClient,
        url: String,
        file: File
    ): Flow<DownloadState.Progress> {
        return flow {
            val parent = file.parentFile
            parent?.let {
                if (!it.exists()) it.mkdirs()
            }
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            // Any code other than 200, including other 2xx codes, counts as a failure; the
            // response is closed before throwing so the connection is released.
            if (response.code() != 200) {
                response.close()
                error("response code: ${response.code()}, url: $url")
            }
            val body = response.body() ?: error("response body is null")
            val totalSize = body.contentLength()
            val tempFile = file.resolveSibling("${file.name}.muses.tmp")
            body.byteStream().use { inputStream ->
                tempFile.deleteOnExist()
                tempFile.outputStream().use { outputStream ->
                    var downloadedLength = 0L
                    var savedProgress = 0f
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        downloadedLength += bytesRead
                        val progress = downloadedLength.toFloat() / totalSize
                        // For a 1,000,000-byte body, each full 8192-byte read adds about 0.0082,
                        // above the 0.005 step, so it emits every time; for 10,000,000 bytes, a
                        // report comes roughly every 7 reads.
                        if (progress - savedProgress > 0.005f) {
                            emit(DownloadState.Progress(progress))
                            savedProgress = progress
                        }
                    }
                }
            }
            // If reading or writing throws, this line is never reached, so the target file is left
            // as it was.
            tempFile.moveTo(file)
        }
    }

    /**
     * OkHttp applies the read timeout to each individual read, not to the whole transfer.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(initConfig.readTimeoutMillis, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Shared instance with the default configuration.
     */
    companion object : CoroutineDownloader()

}
