package app.download.coroutine

import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Download the file from the given [url], and save it to this file.
 *
 * @param [url] the url of the file to download
 * @param [options] download options
 * @return `true` if successful, `false` otherwise
 */
fun File.syncDownload(
    url: String,
    options: CoroutineDownloader.DownloadOptions = CoroutineDownloader.DownloadOptions()
): Boolean = runBlocking {
    val result = SyncDownloadCollector()
    // Blocks the calling thread until the flow completes; the last Success or Failure state
    // emitted decides the result.
    CoroutineDownloader.download(url, this@syncDownload, options).collect(result)
    result.success
}
