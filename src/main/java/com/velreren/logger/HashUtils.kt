/*
 * Top-level extension functions compute MD5 and SHA-256 digests, HMAC-SHA1 and HMAC-SHA256
 * signatures, and hex, Base64 and URL encodings, and the HashUtils object forwards to them under
 * several names. Digests and HMACs come out as raw bytes, which toHex turns into lowercase hex at
 * two characters per byte; decodeHex reverses this through hexDigitValue. The byte-array HMAC
 * functions rethrow any failure as AwsException, whereas hmacSha256Hex prints it and returns an
 * empty string.
 */
package com.velreren.logger

import com.velreren.uploader.exception.UploadException as AwsException
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.DigestInputStream
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private val HEX_DIGITS = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    'a', 'b', 'c', 'd', 'e', 'f'
)


@Throws(IOException::class)
fun CharArray.decodeHex(): ByteArray {
    // Each byte needs two hex characters, so an odd length such as three is rejected before
    // decoding starts; four characters give a two-byte array.
    if ((size and 1) != 0) throw IOException("Odd number of characters.")
    val data = ByteArray(size.ushr(1))
    var offset = 0
    var i = 0
    while (i < size) {
        val byte1 = hexDigitValue(this[i++]).shl(4)
        val byte2 = hexDigitValue(this[i++])
        // For "1f", '1' shifted left by four gives 16 and 'f' gives 15, so the stored byte is 31
        // (0x1F).
        data[offset++] = byte1.or(byte2).and(0xff).toByte()
    }
    return data
}

fun hmacSha1(signingKey: ByteArray, stringToSign: ByteArray): ByteArray {
    try {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(signingKey, "HmacSHA1"))
        return mac.doFinal(stringToSign)
    } catch (e: Exception) {
        throw AwsException("Unable to calculate a request signature: ${e.message}")
    }
}

fun hmacSha256(signingKey: ByteArray, stringToSign: ByteArray): ByteArray {
    try {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(signingKey, "HmacSHA256"))
        return mac.doFinal(stringToSign)
    } catch (e: Exception) {
        throw AwsException("Unable to calculate a request signature: ${e.message}")
    }
}

fun hmacSha256Hex(signingKey: String, stringToSign: String): String {
    try {
        val mac = Mac.getInstance("HmacSHA256")
        // Both the key and the message are encoded as UTF-8 before signing.
        mac.init(SecretKeySpec(signingKey.toByteArray(Charset.forName("UTF-8")), "HmacSHA256"))
        val hash = mac.doFinal(stringToSign.toByteArray(Charset.forName("UTF-8")))
        return hash.toHex()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun String.md5Hex(): String = md5Bytes().toHex()

fun ByteArray.md5(): ByteArray = MessageDigest.getInstance("MD5").digest(this)

/**
 * toByteArray with no argument encodes the string as UTF-8.
 */
fun String.md5Bytes(): ByteArray = toByteArray().md5()


fun InputStream.sha256Stream(): String {
    val messageDigest = MessageDigest.getInstance("SHA-256")
    val digestInputStream = DigestInputStream(this, messageDigest)
    // Reading the whole stream feeds every byte into the digest
    digestInputStream.use { it.readBytes() }
    // By this point use has closed both this stream and its wrapper, and readBytes has held the
    // whole content in memory, so memory use grows with the stream's size.
    return digestInputStream.messageDigest.digest()
        .toHex()
}

fun String.sha256Of(): String {

    val md = MessageDigest.getInstance("SHA-256")
    md.reset()
    md.update(this.toByteArray())
    val digest = md.digest()
    return digest.toHex()
}

fun ByteArray.sha256OfBytes(): String {

    val md = MessageDigest.getInstance("SHA-256")
    md.reset()
    md.update(this)
    val digest = md.digest()
    return digest.toHex()
}

@Throws(IOException::class)
fun hexDigitValue(c: Char): Int {
    val digit = Character.digit(c, 16)
    if (digit == -1) throw IOException("Illegal hexadecimal character $c")
    return digit
}

fun ByteArray.toHex(): String {
    val builder = StringBuffer()
    for (hash in this) {
        // Masking with 0xF0 before the unsigned shift keeps the index within 0..15 for negative
        // bytes: byte -1 gives 15 from each half, so it becomes "ff".
        builder.append(HEX_DIGITS[(hash.toInt() and 0xF0).ushr(4)])
        builder.append(HEX_DIGITS[hash.toInt() and 0x0F])
    }
    return builder.toString()
}

fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/**
 * The functions above under the names the uploaders and their signers call them by.
 */
object HashUtils {
    fun toHex(bytes: ByteArray): String = bytes.toHex()

    @Throws(IOException::class)
    fun fromHex(chars: CharArray): ByteArray = chars.decodeHex()

    fun md5(bytes: ByteArray): ByteArray = bytes.md5()

    fun md5Digest(bytes: ByteArray): ByteArray = bytes.md5()

    // digest, md5 and md5Digest all return the same raw MD5 bytes; md5Hex only hex-encodes the
    // bytes it is given and does no hashing.
    fun digest(bytes: ByteArray): ByteArray = bytes.md5()

    fun md5Hex(digest: ByteArray): String = digest.toHex()

    /**
     * MD5 of the string, in hex.
     */
    fun hash(text: String): String = text.md5Hex()

    /**
     * HMAC-SHA256 of the text under the key, in hex.
     */
    fun hash(key: String, text: String): String = hmacSha256Hex(key, text)

    // hmac signs with SHA-256, while computeHmac signs with SHA-1.
    fun hmac(key: ByteArray, data: ByteArray): ByteArray = hmacSha256(key, data)

    fun computeHmac(key: ByteArray, data: ByteArray): ByteArray = hmacSha1(key, data)

    fun hashString(text: String): String = text.sha256Of()

    fun hashStream(stream: InputStream): String = stream.sha256Stream()

    // NO_WRAP keeps the encoded output on one line, with no line breaks added.
    fun toBase64(bytes: ByteArray): String = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)

    fun decodeBase64(chars: CharArray): ByteArray = android.util.Base64.decode(String(chars), android.util.Base64.NO_WRAP)

    // URLEncoder produces form encoding, so a space becomes '+' rather than %20.
    fun urlEncode(text: String): String = text.urlEncode()

    fun encode(text: String): String = text.urlEncode()
}
