/*
 * Collects download states and records the outcome of the latest Success or Failure in success;
 * other states leave it unchanged.
 */
package app.download.coroutine

import kotlinx.coroutines.flow.FlowCollector

class SyncDownloadCollector : FlowCollector<CoroutineDownloader.DownloadState> {

    var success: Boolean = false
        private set

    override suspend fun emit(value: CoroutineDownloader.DownloadState) {
        when (value) {
            is CoroutineDownloader.DownloadState.Success -> success = true
            is CoroutineDownloader.DownloadState.Failure -> success = false
            else -> Unit
        }
    }
}
