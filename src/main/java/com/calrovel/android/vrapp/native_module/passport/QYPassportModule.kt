/*
 * Exposes init, login and logout to JavaScript under the name QYPassport. Init and login both
 * first call initialize on the manager that Koin resolves under the qualifier nativeModuleManager.
 * Login then either hands off to that manager when a user identifier is present or opens the lite
 * account screen. Logout goes straight to PassportFacade.
 */
package com.calrovel.android.vrapp.native_module.passport

import android.text.TextUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.VipInfoUtils
import com.calrovel.android.vrapp.di.manager.NativeModuleManager
import com.calrovel.android.vrapp.util.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import org.velreren.android.video.ui.account.lite.LiteAccountActivity

@ReactModule(name = "QYPassport")
open class QYPassportModule(private val _reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(_reactContext), KoinComponent {
  /**
   * Koin resolves this lazily on first use, so Koin must be started before any bridge method runs.
   */
  private val nativemoduleManager: NativeModuleManager by inject(named("nativeModuleManager"))

  override fun getName(): String {
    return "QYPassport"
  }

  @ReactMethod
  fun initWithConfig(config: ReadableMap?, promise: Promise) {
    nativemoduleManager.initialize()
    // The promise resolves with null, and the config map is not read.
    promise.resolve(null)
  }

  @ReactMethod
  fun launchLogin(type: Int?, config: ReadableMap?) {
    nativemoduleManager.initialize()

    if (!TextUtils.isEmpty(VipInfoUtils.getUserIdentifier())) { // 已登录，直接跳转
      nativemoduleManager.login(_reactContext)
    } else { // 未登录
      LiteAccountActivity.start(_reactContext.currentActivity, 1)
    }
  }

  @ReactMethod
  open fun logout(promise: Promise) {
    Logger.log("++++logout")
    PassportFacade.logout()
    promise.resolve(null)
  }
}
