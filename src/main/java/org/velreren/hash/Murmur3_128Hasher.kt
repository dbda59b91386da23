package org.velreren.hash

import com.google.common.hash.Hashing
import java.nio.charset.Charset

/**
 * 128-bit MurmurHash3 with a seed; the hash of a string comes back as 32 hex digits.
 */
class Murmur3_128Hasher(seed: Int) {
    private val function = Hashing.murmur3_128(seed)

    fun hashString(input: CharSequence, charset: Charset): String = function.hashString(input, charset).toString()
}
