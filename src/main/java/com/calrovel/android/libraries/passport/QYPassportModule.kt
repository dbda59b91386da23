/*
 * Exposes the passport login SDK to JavaScript as the native module "QYPassport". initWithConfig
 * and launchLogin set the SDK up only while the shared _initialized flag is false. launchLogin
 * then either emits the current user on "QYPassportEventUserUpdate" or opens the login screen.
 * userInfo builds the user map from VipInfoUtils and PassportFacade on every read, and logout
 * hands off to PassportFacade.
 */
package com.calrovel.android.libraries.passport

import android.content.Context
import android.text.TextUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.iqiyi.passportsdk.PassportInit
import com.iqiyi.passportsdk.host.LifecycleListener
import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.VipInfoUtils
import com.calrovel.android.vrapp.MainApplication
import com.calrovel.android.vrapp.logger.AppLogger
import org.velreren.android.video.ui.account.lite.LiteAccountActivity

@ReactModule(name = "QYPassport")
class QYPassportModule(private val _reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(_reactContext) {
  private val _context: Context

  /**
   * Each read builds a new callback object. Only onDestroy() reaches JS, and it emits the current
   * userInfo, which is null when logged out.
   */
  val passportCallback: LifecycleListener
    get() = object : LifecycleListener {
      override fun onPause() {
        AppLogger.log("+++++")
      }

      override fun onStart() {
        AppLogger.log("+++++")
      }

      override fun onDestroy() {
        _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
          "QYPassportEventUserUpdate", userInfo
        )
        AppLogger.log("+++++")
      }
    }

  /**
   * This is rebuilt on every read and never cached. It is null when the user identifier is null or
   * empty, because TextUtils.isEmpty covers both cases.
   */
  val userInfo: ReadableMap?
    get() {
      val userId = VipInfoUtils.getUserIdentifier()
      return if (TextUtils.isEmpty(userId)) {
        null
      } else with(Arguments.createMap()) {
        putString("userId", userId)
        putString("avatar", VipInfoUtils.getUserAvatar())
        putString("cookie", VipInfoUtils.getAuthCookie())
        putString("nickname", VipInfoUtils.getUserNickname())
        putBoolean("isLogin", PassportFacade.isLoggedIn())
        // The phone number wins unless it is null or empty. For example, phone "" and email "a@b"
        // give "a@b".
        putString("account", VipInfoUtils.getUserPhoneNumber().takeUnless(TextUtils::isEmpty) ?: VipInfoUtils.getUserEmailAddress())
        putString("gender", PassportFacade.getCurrentUser().loginResponse.education)
        this
      }
    }

  @ReactMethod
  fun initWithConfig(config: ReadableMap?, promise: Promise) {
    // The SDK setup is posted to the UI thread, so the cast below needs the application context to
    // be MainApplication. The flag flips only after that task runs.
    if (!_initialized)
      _reactContext.runOnUiQueueThread(object : Runnable {
        override fun run() {
          (_context as MainApplication).initSdks()
          _initialized = true
        }
      })

    // Completed directly.
    promise.resolve(null)
  }

  @ReactMethod
  fun launchLogin(formMode: Int?, config: ReadableMap?) {
    if (!_initialized) {
      PassportInit.init(_context, PassportManager.getInstance().getPassportCallback())
      _initialized = true
    }

    // If login complete, directly return the data.
    if (null != userInfo) {
      _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
        "QYPassportEventUserUpdate", userInfo
      )
      return
    }

    // currentActivity can be null here, and the call passes it on unchanged.
    LiteAccountActivity.start(_reactContext.currentActivity, 1)
  }

  @ReactMethod
  fun logout(promise: Promise) {
    PassportFacade.logout()
    promise.resolve(null)
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  companion object {
    private const val REACT_CLASS = "QYPassport"

    @JvmField
    @Volatile
    var _initialized = true
  }

  init {
    _context = _reactContext.applicationContext
  }
}
