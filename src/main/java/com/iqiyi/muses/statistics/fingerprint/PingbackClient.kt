/*
 * Builds and owns the pingback config used by MusesStats. The constructor runs a fixed sequence:
 * QyContext setup, optional network library setup with a cache under the stats dir, pingback
 * config creation with the global params, then fingerprint setup. pingbackClient stays null until
 * initPingback has built the config. The networkEnabled and autoInitNetwork flags are read only
 * during this construction.
 */
package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import com.iqiyi.muses.statistics.util.log
import com.velreren.security.fingerprint.FingerprintManager
import com.velreren.security.fingerprint.wrapper.FingerPrintConfig
import com.velreren.security.fingerprint.wrapper.FingerPrintManager
import org.velreren.net.HttpManager
import org.velreren.android.pingback.PingbackInitializer
import org.velreren.android.pingback.PingbackConfig
import org.velreren.android.pingback.PingbackConfig2
import org.velreren.context.QyContext
import java.io.File

class PingbackClient(
    appContext: Context,
    statsCacheDir: File,
    private val p1: String,
    private val globalParams: Map<String, String>,
    private val networkEnabled: Boolean,
    private val autoInitNetwork: Boolean
) {

    var pingbackClient: PingbackConfig? = null
        private set

    /**
     * Sets the constructor's map as common params and returns the same config, so it can follow
     * build().
     */
    private fun PingbackConfig.applyGlobalParams(): PingbackConfig {
        setCommonParams(globalParams)
        return this
    }


    private fun initFingerprint(appContext: Context) {
        FingerPrintManager.getInstance().configure(
            appContext,
            FingerPrintConfig.Builder()
                .setUserInfoSource(DeviceInfoProvider())
                .setExecutor(FingerprintExecutor())
                .setStorage(SpStorage())
                .setLogger(LogAdapter())
                .build()
        )
        // The return value is discarded, and no callback is passed; the call runs only for its
        // effect of fetching or requesting the fingerprint.
        FingerprintManager
            .getInstance()
            .getDfpOrRequest(appContext, null)
    }

    private fun initNetworkManager(appContext: Context, statsCacheDir: File) {
        val manager = HttpManager.getInstance()
        // Skipped when the network library is already initialized or autoInitNetwork is false,
        // leaving the existing setup untouched.
        if (!manager.isInitialized() && autoInitNetwork) {
            log("PingbackProxy", "initNetworkManager in muses by ${appContext.packageName}")

            HttpManager.Builder()
                .apply {
                    setCacheDir(File(statsCacheDir, "net-cache"))
                }
                .let {
                    manager.init(appContext, it)
                }
        }
    }

    private fun initPingback(appContext: Context) {
        val initializer = PingbackInitializer(
            appContext,
            "muses",
            ClientInfo(appContext, p1)
        )
            .setEnabled(true)
            .setManualStart(true)
            .setDefault(false)
        pingbackClient = initializer.build().applyGlobalParams()
        if (networkEnabled) {
            PingbackConfig2.start("muses")
        }
    }

    /**
     * QyContext is initialized first, because ClientInfo reads its user id from it.
     */
    init {
        QyContext.init(appContext)
        initNetworkManager(appContext, statsCacheDir)
        initPingback(appContext)
        initFingerprint(appContext)
        // Any exception here is swallowed, so construction still completes with the config already
        // built.
        kotlin.runCatching {
            PingbackConfig2.ensureInitialized()
        }
    }
}
