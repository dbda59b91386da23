/*
 * A Runnable that adds FLAG_KEEP_SCREEN_ON to one activity's window. Callers post it with
 * runOnUiThread.
 */
package com.calrovel.android.libraries.socket

import android.app.Activity
import android.view.WindowManager

/**
 * Keep screen on for requested activity.
 */
internal class KeepScreenOnTask(private val activity: Activity) : Runnable {
  override fun run() {
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
