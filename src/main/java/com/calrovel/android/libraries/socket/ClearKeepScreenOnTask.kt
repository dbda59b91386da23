/*
 * A Runnable that removes FLAG_KEEP_SCREEN_ON from one activity's window, so the screen may turn
 * off again.
 */
package com.calrovel.android.libraries.socket

import android.app.Activity
import android.view.WindowManager

/**
 * Clear keep-screen-on flag for requested activity.
 */
internal class ClearKeepScreenOnTask(private val activity: Activity) : Runnable {
  override fun run() {
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
