/*
 * Adds two headers to every outgoing OkHttp request: a fresh id under r_id and a session value
 * under de. The session value is hashed once, on first use, from UploadEnvManager fields and a
 * random long, and then reused for all later requests.
 */
package com.velreren.net.interceptor

import com.velreren.logger.HashUtils
import com.velreren.upload.config.UploadEnvManager
import java.io.IOException
import java.util.Random
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求ID拦截器
 */
class RequestIdInterceptor : Interceptor {
    companion object {
        private val random = Random()

        private val sessionId by lazy {
            HashUtils.hash(UploadEnvManager.qyId + UploadEnvManager.initTime + random.nextLong())
        }

        fun getSessionHeader(): String {
            return sessionId
        }

        /**
         * 高32位为秒级时间戳，低32位为随机数，后接一个非零随机数
         */
        private fun createId(): String {
            val random = Random()
            var time = (System.currentTimeMillis() / 1000)
            var randInt = random.nextInt()
            // Masking to 32 bits keeps the seconds in the upper half; e.g. seconds 1 and random -1
            // give 4294967296 or 4294967295 = 8589934591.
            time = time and 4294967295L
            var rbit = randInt.toLong() and 4294967295L
            var result = (time shl 32).or(rbit)
            // tbit starts as a sign-extended int and may be negative; only a zero draw is
            // replaced, and the replacement is a full long.
            var tbit = random.nextInt().toLong()
            while (tbit == 0L) {
                tbit = random.nextLong()
            }
            // Both numbers are joined as decimal text with no separator.
            return java.lang.Long.toString(result) + java.lang.Long.toString(tbit)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()
            .method(original.method(), original.body())
        return chain.proceed(
            requestBuilder
                .addHeader("r_id", createId())
                .addHeader("de", getSessionHeader())
                .build()
        )
    }

}
