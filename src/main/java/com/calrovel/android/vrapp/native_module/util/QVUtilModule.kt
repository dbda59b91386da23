/*
 * Exposes utility calls to JavaScript through a React Native bridge module named "QVUtil". Each
 * bridge method answers through its Promise: one runs module setup on an injected
 * NativeModuleManager, two return a device id and a fingerprint from helper classes, and sign
 * hashes the input plus a fixed key suffix. The fingerprint lookup runs on the UI queue thread, so
 * that promise resolves after the call returns.
 */
package com.calrovel.android.vrapp.native_module.util

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.iqiyi.psdk.base.utils.FingerprintHelper
import com.calrovel.android.vrapp.common.module.NativeModuleManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.velreren.context.QyContext
import org.velreren.context.utils.DeviceIdUtil
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@ReactModule(name = "QVUtil")
class QVUtilModule(rc: ReactApplicationContext) : ReactContextBaseJavaModule(rc), KoinComponent {

    companion object {
        private const val REACT_CLASS = "QVUtil"
    }

    /**
     * Koin resolves this lazily on first access by the qualifier "nativeModuleManager", so that
     * binding must be registered before initQyModules is called.
     */
    private val nativeModuleManager: NativeModuleManager by inject(qualifier = named("nativeModuleManager"))

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactMethod
    fun initQyModules(promise: Promise) {
        nativeModuleManager.initQyModules()
        // Resolves with null once setup returns, so JavaScript can await completion.
        promise.resolve(null)
    }

    @ReactMethod
    fun getDeviceId(promise: Promise) {
        val deviceId = DeviceIdUtil.getDeviceId(QyContext.getAppContext())
        promise.resolve(deviceId)
    }

    @ReactMethod
    fun getFingerprint(promise: Promise) {
       // The lookup is posted to the UI queue thread, and the promise resolves later from that
       // thread.
       reactApplicationContext.runOnUiQueueThread {
           var fingerprint = FingerprintHelper.getFingerprint()
           promise.resolve(fingerprint)
       }
    }

    // Lowercase hex MD5 of the UTF-8 bytes; empty string if MD5 is unavailable.
    fun md5(string: String): String {
        var result: String
        try {
            var instance = MessageDigest.getInstance("MD5")
            instance.update(string.toByteArray(Charsets.UTF_8))
            var digest = instance.digest()

            var sb = StringBuilder()
            for (x in digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives
                // "ff" rather than "ffffffff".
                var hexString = Integer.toHexString(0xff and x.toInt())
                var sb2 = StringBuilder(hexString)
                // A value such as 0x0a gives "a", and padding it to "0a" keeps every byte at two
                // characters, so the 16-byte digest yields 32 characters.
                while (sb2.length < 2) {
                    sb2.insert(0, "0")
                }
                sb.append(sb2)
            }

            result = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            result = ""
        }
        return result
    }

    @ReactMethod
    fun sign(string: String, promise: Promise) {
        // The key suffix is appended after the caller's string, so the caller passes the
        // parameters without it.
        val str = string + "&key=YOUR_SIGN_KEY"
        promise.resolve(md5(str))
    }
}
