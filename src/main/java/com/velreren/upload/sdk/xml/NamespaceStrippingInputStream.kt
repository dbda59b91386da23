package com.velreren.upload.sdk.xml

import java.io.BufferedInputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Strips the first `xmlns="..."` attribute from the wrapped stream.
 */
class NamespaceStrippingInputStream(`in`: InputStream) : FilterInputStream(BufferedInputStream(`in`)) {
    /**
     * Set after the first strip, so every later 'x' byte passes through unchanged.
     */
    private var stripped = false

    /**
     * Lookahead window. The attribute is recognised only if it fits in 200 bytes, including the
     * leading 'x'.
     */
    private val buffer = ByteArray(200)

    /**
     * Skim through a string that should start with an `xmlns=` attribute.
     *
     * @return the offset just past the closing quote of the attribute value, or -1
     */
    private fun findXmlnsOffset(input: String): Int {
        val c = StringCursor(input)

        // If the text doesn't start with 'xmlns', return offset of -1
        if (!c.consumePrefix("xmlns")) {
            return -1
        }

        // Spaces may surround the '='.
        c.skipPrefixes(" ")
        if (!c.consumePrefix("=")) {
            return -1
        }

        c.skipPrefixes(" ")
        if (!c.consumePrefix("\"")) {
            return -1
        }

        // Example: for input xmlns="ab"> the text left after the closing quote is ">", so the
        // result is 11 - 1 = 10.
        return if (c.consumeUntil("\"")) {
            input.length - c.remaining!!.length
        } else {
            -1
        }
    }

    @Throws(IOException::class)
    override fun read(): Int {
        val b = `in`.read()

        // Only an 'x' can start the attribute, and it is stripped only once. Just pass through otherwise.
        if (b != 'x'.toInt() || stripped) {
            return b
        } else {
            buffer[0] = b.toByte()

            // Read a block of characters
            `in`.mark(buffer.size)

            // The +1 counts the 'x' already stored in buffer[0], since the lookahead fills from
            // index 1. At end of stream read returns -1, count becomes 0, and the 'x' is returned
            // as is.
            val count = `in`.read(buffer, 1, buffer.size - 1) + 1

            // Rewinding means the looked-ahead bytes are read again, either skipped below or
            // returned by later calls.
            `in`.reset()

            val stringRead = String(buffer, 0, count, Charsets.UTF_8)

            // The offset to the character after the `xmlns="SOME VALUE"` block
            val offsetAfterXmlnsAttribute = findXmlnsOffset(stringRead)

            // With offset 10, nine more bytes are skipped because the 'x' was already consumed.
            // The byte after the closing quote is returned, or -1 at end of stream.
            if (offsetAfterXmlnsAttribute > 0) {
                // Skip past the attribute. Remember that the existing read consumed the first byte.
                (0 until offsetAfterXmlnsAttribute - 1).forEach {
                    `in`.read()
                }

                stripped = true

                return `in`.read()
            } else {
                return b
            }

        }
    }

    /**
     * Bytes go through read() one at a time so that stripping applies here too. Returns -1 only
     * when the stream ends before any byte is stored; otherwise it returns the number stored.
     */
    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, count: Int): Int {
        var i = 0
        while (i < count) {
            val b = read()

            if (b == -1) {
                return if (i == 0) {
                    -1
                } else {
                    i
                }
            } else {
                buffer[i + offset] = b.toByte()
            }
            i++
        }
        return count
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray): Int {
        return read(buffer, 0, buffer.size)
    }

    /**
     * Mutable holder for a String type that allows different operations on it.
     */
    private class StringCursor(s: String) {
        /**
         * Never set to null after construction, which the !! calls depend on.
         */
        var remaining: String? = s

        /**
         * If `remaining` starts with `prefix`, then consume it.
         *
         * @return whether `remaining` started with `prefix`.
         */
        fun consumePrefix(prefix: String): Boolean {
            if (!remaining!!.startsWith(prefix)) {
                return false
            } else {
                remaining = remaining!!.substring(prefix.length)
                return true
            }
        }

        /**
         * Consumes everything up to and including the first `mark`.
         *
         * @return whether `mark` was found
         */
        fun consumeUntil(mark: String): Boolean {
            val firstMarkIndex = remaining!!.indexOf(mark)
            if (firstMarkIndex < 0) {
                return false
            } else {
                remaining = remaining!!.substring(firstMarkIndex + mark.length)
                return true
            }
        }

        /**
         * Skips any number of occurrences of a substring of the remaining data.
         *
         * @example string "AAA" with "A"  will return true with all "A"s consumed
         *
         * @return true when at least one `mark` is present.
         */
        fun skipPrefixes(mark: String): Boolean {
            if (!remaining!!.startsWith(mark)) return false

            // Keep going till we can't skip prefixes anymore.
            while (remaining!!.startsWith(mark)) {
                remaining = remaining!!.substring(mark.length)
            }

            return true
        }
    }

}
