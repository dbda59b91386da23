package com.velreren.uploader.http

import com.velreren.sdk.core.ResettableStream
import java.io.InputStream

/**
 * A request body stream that can be read again: rewind goes back to where the wrapped stream was
 * marked (the start, when it was marked there).
 */
class MarkableStream(private val input: InputStream) : ResettableStream() {

    override fun read(): Int = input.read()

    override fun read(b: ByteArray, off: Int, len: Int): Int = input.read(b, off, len)

    override fun available(): Int = input.available()

    override fun close() = input.close()

    override fun markSupported(): Boolean = input.markSupported()

    override fun mark(readlimit: Int) = input.mark(readlimit)

    override fun reset() = input.reset()

    override fun rewind() {
        input.reset()
    }
}
