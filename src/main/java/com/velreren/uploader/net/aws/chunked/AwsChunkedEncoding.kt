package com.velreren.uploader.net.aws.chunked

/**
 * Sizes of the aws-chunked body a streaming-signed upload sends: the payload in chunks of
 * CHUNK_SIZE bytes, each as "<hex size>;chunk-signature=<64 hex>\r\n<data>\r\n", then an empty
 * final chunk.
 */
object AwsChunkedEncoding {
    const val CHUNK_SIZE = 128 * 1024

    private const val SIGNATURE_LENGTH = 64

    private const val CHUNK_SIGNATURE_HEADER = ";chunk-signature="

    private const val CRLF = "\r\n"

    /**
     * Encoded length of one chunk carrying dataLength bytes.
     */
    fun chunkLength(dataLength: Long): Long =
        java.lang.Long.toHexString(dataLength).length + CHUNK_SIGNATURE_HEADER.length + SIGNATURE_LENGTH +
            CRLF.length + dataLength + CRLF.length

    /**
     * Encoded length of a whole payload of originalLength bytes, final empty chunk included.
     */
    fun calculateContentLength(originalLength: Long): Long {
        val fullChunks = originalLength / CHUNK_SIZE
        val remainder = originalLength % CHUNK_SIZE
        return fullChunks * chunkLength(CHUNK_SIZE.toLong()) +
            (if (remainder > 0) chunkLength(remainder) else 0) + chunkLength(0)
    }
}
