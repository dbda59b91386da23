/*
 * Request body that copies up to the declared length from an input stream to the sink, reporting
 * progress after each chunk.
 */
package com.velreren.uploader.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.IOException
import java.io.InputStream

/**
 *  带上传进度的RequestBody
 */
class ProgressRequestBody(
    private val mediaType: MediaType?,
    private val length: Long,
    private val listener: ProgressListener?,
    private val stream: InputStream?
) : RequestBody() {
    override fun contentLength(): Long {
        return length
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // A null stream writes no bytes, while contentLength still reports the declared length.
        val stream = stream ?: return
        val source: Source = Okio.source(stream)
        var total: Long = 0
        // Each chunk is at most 131072 bytes, so for a length of 300000 the listener sees 131072,
        // 262144 and 300000.
        val maxByteCount: Long = 1024 * 128
        try {
            while (total < length) {
                val read = source.read(sink.buffer(), Math.min(length - total, maxByteCount))
                // An early end of stream stops the loop, so fewer bytes than the declared length
                // may be written.
                if (read == -1L) {
                    break
                }
                total += read
                sink.flush()
                if (listener != null) {
                    listener!!.onProgress(total, length)
                }
            }
        } finally {
            if (source != null) {
                // Closing the source also closes the wrapped stream.
                source.close()
            }
        }
    }
}
