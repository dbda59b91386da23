/*
 * Callback that receives the cumulative bytes written and the expected total.
 */
package com.velreren.uploader.http

interface ProgressListener {
    fun onProgress(bytesWritten: Long, totalBytes: Long)
}
