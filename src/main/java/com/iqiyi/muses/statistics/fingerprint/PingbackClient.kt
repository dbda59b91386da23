package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import com.iqiyi.muses.statistics.util.log
import com.velreren.c.a.NetworkManager
import org.velreren.android.pingback.PingbackInitializer
import org.velreren.android.pingback.c_2
import org.velreren.android.pingback.i_2
import org.velreren.context.QyContext
import java.io.File

/**
 * All setup runs in init. MusesStats constructs this at most once.
 */
class PingbackClient(
    appContext: Context,
    statsCacheDir: File,
    private val p1: String,
    private val globalParams: Map<String, String>,
    private val networkEnabled: Boolean,
    private val autoInitNetwork: Boolean
) {

    var pingbackClient: c_2? = null
        private set

    /**
     * Entries are applied in map order. Through MusesStats this is only p1 = sourceId.
     */
    private fun PingbackInitializer.applyGlobalParams(): PingbackInitializer {
        for ((key, value) in globalParams) {
            a(key, value)
        }
        return this
    }


    private fun initFingerprint(appContext: Context) {
        com.velreren.security.fingerprint.m.a.a().b(
            appContext,
            com.velreren.security.fingerprint.m.b_2.b_3()
                .i(DeviceInfoProvider())
                .e(FingerprintExecutor())
                .h(SpStorage())
                .g(LogAdapter())
                .f()
        )
        com.velreren.security.fingerprint.b_2
            .k()
            .h(appContext, null)
    }

    private fun initNetworkManager(appContext: Context, statsCacheDir: File) {
        val manager = NetworkManager.getInstance()
        // Skipped when manager.c() is true or autoInitNetwork is false, leaving the existing
        // NetworkManager setup untouched.
        if (!manager.c() && autoInitNetwork) {
            log("PingbackProxy", "initNetworkManager in muses by ${appContext.packageName}")

            k.c.b.a.a.c_2()
                .apply {
                    // Cache path example: <cacheDir>/muses/stats/net-cache.
                    I(File(statsCacheDir, "net-cache")).o0(4, 8)
                }
                .let {
                    NetworkManager
                        .getInstance()
                        .d(it.s0())
                        .e(k.c.b.a.b_2())
                }
                .run {
                    b(appContext)
                }
        }
    }

    private fun initPingback(appContext: Context) {
        val initializer = PingbackInitializer(
            appContext,
            "muses",
            ClientInfo(appContext, p1)
        )
            .d(true)
            .e(true)
            .c(false)
        pingbackClient = initializer.applyGlobalParams().b()
        // Runs only if network was enabled before MusesStats.init created this client.
        if (networkEnabled) {
            i_2.i("muses")
        }
    }

    /**
     * If any step before runCatching throws, construction fails, MusesStats keeps a null client,
     * and the next init retries.
     */
    init {
        QyContext.init(appContext)
        initNetworkManager(appContext, statsCacheDir)
        initPingback(appContext)
        initFingerprint(appContext)
        // Failures here are swallowed so construction still completes.
        kotlin.runCatching {
            i_2.k()
        }
    }
}
