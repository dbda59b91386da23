/*
 * Wraps a stream and feeds every byte read through it into an MD5 digest, so the hash covers
 * exactly the data consumed.
 */
package com.velreren.uploader.http

import java.io.FilterInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * A InputStream wrapper class that calculate the MD5 value of the data
 * transfered.
 */
class Md5DigestInputStream(`in`: InputStream) : FilterInputStream(`in`) {
    private var digest: MessageDigest

    init {
        digest = MessageDigest.getInstance("MD5")
    }

    fun getDigest(): ByteArray {
        // MessageDigest.digest resets its state, so a second call returns the MD5 of only the
        // bytes read since the first call.
        return digest.digest()
    }

    override fun read(): Int {
        val rc = `in`.read()
        if (rc != -1) {
            digest.update(rc.toByte())
        }
        return rc
    }

    @Synchronized
    override fun reset() {
        try {
            // A fresh digest keeps the hash aligned with the bytes replayed after the underlying
            // stream returns to its mark.
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
        }
        `in`.reset()
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        val rc = `in`.read(b, off, len)
        if (rc != -1) {
            digest.update(b, off, rc)
        }
        return rc
    }
}
