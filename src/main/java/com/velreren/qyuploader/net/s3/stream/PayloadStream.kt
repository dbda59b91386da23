/*
 * Streams the content as aws-chunked frames. Each read is served from the current encoded chunk.
 * When that chunk is used up, the next CHUNK_SIZE bytes are read, signed with the previous chunk's
 * signature and framed. An empty final chunk marks the end, and reset restarts both the content
 * and the signature chain.
 */
package com.velreren.qyuploader.net.s3.stream

import com.velreren.logger.HashUtils
import com.velreren.sdk.core.ResettableStream
import com.velreren.uploader.net.aws.chunked.AwsChunkedEncoding
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * The request payload as an aws-chunked body: each chunk is signed with the signing key, chained
 * from the request's own signature (the seed), as SigV4 streaming uploads require.
 */
class PayloadStream(
    private val content: InputStream,
    private val signingKey: ByteArray,
    private val dateTime: String,
    private val scope: String,
    private val seedSignature: String
) : InputStream() {

    private var previousSignature = seedSignature
    private var current: ByteArray = ByteArray(0)
    private var position = 0
    private var finished = false

    override fun read(): Int {
        if (!fill()) return -1
        // Masking keeps byte 0xFF as 255, so it is not mistaken for the -1 end marker.
        return current[position++].toInt() and 0xff
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (!fill()) return -1
        val count = minOf(len, current.size - position)
        System.arraycopy(current, position, b, off, count)
        position += count
        return count
    }

    override fun markSupported(): Boolean = true

    override fun mark(readlimit: Int) {
    }

    /**
     * Starts the body again from its first chunk.
     */
    override fun reset() {
        // Restarting from the seed makes resent chunks carry the same signatures as they did the
        // first time.
        if (content is ResettableStream) content.rewind() else content.reset()
        previousSignature = seedSignature
        current = ByteArray(0)
        position = 0
        finished = false
    }

    private fun fill(): Boolean {
        if (position < current.size) return true
        if (finished) return false
        val data = readChunkData()
        current = encodeChunk(data)
        position = 0
        // An empty read yields the closing chunk "0;chunk-signature=...\r\n\r\n", and finished
        // makes the next fill return false once it has been read. Content of exactly two full
        // chunks gives three frames.
        if (data.isEmpty()) finished = true
        return true
    }

    private fun readChunkData(): ByteArray {
        val buffer = ByteArray(AwsChunkedEncoding.CHUNK_SIZE)
        var total = 0
        // One read may return less than asked, so it loops until a whole chunk is filled or the
        // end is reached.
        while (total < buffer.size) {
            val n = content.read(buffer, total, buffer.size - total)
            if (n < 0) break
            total += n
        }
        return buffer.copyOf(total)
    }

    private fun encodeChunk(data: ByteArray): ByteArray {
        val stringToSign = "AWS4-HMAC-SHA256-PAYLOAD\n$dateTime\n$scope\n$previousSignature\n" +
            HashUtils.hashString("") + "\n" + HashUtils.toHex(java.security.MessageDigest.getInstance("SHA-256").digest(data))
        val signature = HashUtils.toHex(HashUtils.hmac(signingKey, stringToSign.toByteArray()))
        previousSignature = signature
        val out = ByteArrayOutputStream(data.size + 100)
        // The size is written in hex, so 65536 bytes give "10000".
        out.write("${java.lang.Long.toHexString(data.size.toLong())};chunk-signature=$signature\r\n".toByteArray())
        out.write(data)
        out.write("\r\n".toByteArray())
        return out.toByteArray()
    }
}
