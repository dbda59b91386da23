/*
 * Forwards error text from JavaScript, unchanged, to the Umeng crash SDK as a custom log tagged
 * "UmengException", returning nothing to the caller.
 */
package com.calrovel.android.vrapp.native_module.umengapm

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.umeng.umcrash.UMCrash

@ReactModule(name = "UmengApmModule")
class UmengApmModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "UmengApmModule"
    }

    @ReactMethod
    fun uploadRnError(cause: String) {
        // 上报异常信息
        UMCrash.generateCustomLog(cause, "UmengException")
    }
}
