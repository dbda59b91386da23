package com.velreren.upload.logger

import android.content.Context
import android.net.ConnectivityManager

/**
 * The kind of network the device is on: 0 none, 1 Wi-Fi, 2 mobile, 3 other (e.g. ethernet).
 */
object NetworkUtils {
    @Suppress("DEPRECATION")
    fun getNetType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> 1
            ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }
}
