/*
 * Abstract InputStream that can be rewound, with a factory that wraps an in-memory byte array for
 * replaying the same bytes.
 */
package com.velreren.sdk.core

import com.velreren.uploader.http.MarkableStream
import java.io.ByteArrayInputStream
import java.io.InputStream

abstract class ResettableStream : InputStream() {

    abstract fun rewind()

    companion object {
        fun fromBytes(b: ByteArray) : ResettableStream {
            ByteArrayInputStream(b).also {
                // Marks position zero before wrapping, so a reset on the ByteArrayInputStream goes
                // back to the first byte.
                it.mark(b.size)
                return MarkableStream(it)
            }

        }
    }
}
