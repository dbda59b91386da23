/*
 * Singleton entry point for statistics reporting. init stores the caller's StatsInfo and builds a
 * single PingbackClient. sendPingback turns a parameter map into a pingback, adds an optional
 * delay, logs the merged parameters when logging is on, and hands the pingback to that client's
 * config. Until init has run, pingbackClient is null, so sendPingback neither logs nor sends. The
 * reporter fields each receive this object when they are constructed.
 */
package com.iqiyi.muses.statistics

import android.content.Context
import com.iqiyi.muses.statistics.fingerprint.ParamsInterceptor
import com.iqiyi.muses.statistics.fingerprint.PingbackClient
import com.iqiyi.muses.statistics.util.LogSwitch
import com.iqiyi.muses.statistics.util.log
import org.velreren.android.pingback.Pingback
import org.velreren.android.pingback.PingbackConfig
import java.io.File

object MusesStats {

    interface StatsInfo {

        val productId: String

        val platform: String

        val appVersion: String

        val deviceId: String
    }

    private var networkEnabled = false

    private var autoInitNetwork = true

    /**
     * Replaced on every init call, although the client is built only by the first one.
     */
    var statsInfo: StatsInfo? = null
        private set

    private var pingbackClient: PingbackClient? = null

    val errorReporter = EventStatistics(this)

    private val stepReporter = QosStatisticsType1(this)

    private val fileReporter = QosStatisticsType2(this)

    val qosReporter = QosReporter(this)

    private val resReporter = QosStatisticsType4(this)

    private val clientInfo = QosStatisticsType5(this)

    private val pingbackReporter = QosStatisticsType6(this)

    private val dataReporter = QosStatisticsType7(this)

    private fun getStatsCacheDir(appContext: Context): File {
        // Only builds the path below the app cache dir; nothing here creates the directory.
        return File("${appContext.cacheDir}/muses/stats")
    }

    /**
     * Synchronized so that concurrent first calls cannot each see a null client and build two.
     */
    @Synchronized
    fun init(appContext: Context, statsData: StatsInfo) {
        // The same id goes to PingbackClient as its p1 and also as the global "p1" parameter.
        val sourceId = "7_72_101"
        val globalParams = mapOf(
            "p1" to sourceId
        )

        this.statsInfo = statsData
        if (pingbackClient == null) {
            pingbackClient = PingbackClient(
                appContext,
                getStatsCacheDir(appContext),
                sourceId,
                globalParams,
                networkEnabled,
                autoInitNetwork
            )
        }
    }

    private fun printParams(config: PingbackConfig, pingback: Pingback) {
        if (!LogSwitch.isEnabled()) {
            return
        }
        val delaySend = pingback.isDelayed()
        val delayPrefix = if (delaySend) " (delay)" else ""
        // Any reflection or cast failure is caught and logged as a print error, so logging never
        // blocks the send that follows.
        kotlin
            .runCatching {
                // the global params live in a private field of the param store
                @Suppress("UNCHECKED_CAST")
                val globalParams = config
                    .getInterceptor()
                    .let {
                        org.velreren.android.pingback.processor.PingbackParamRegistry.ParamStore::class.java
                            .getDeclaredField("params")
                            .apply { isAccessible = true }
                            .get(it) as Map<String, String?>
                    }
                // On a shared key the pingback's own value wins, because the right side of +
                // overrides: global p1=a plus pingback p1=b prints p1=b. Sorting by key keeps the
                // log order stable.
                val params = pingback.params
                (globalParams + params)
                    .toSortedMap()
                    .entries
                    .joinToString { "${it.key}=${it.value}" }
            }
            .onSuccess {
                log("MusesStats", "send print:$delayPrefix $it")
            }
            .onFailure {
                log("MusesStats", "print error:$delayPrefix $it")
            }
    }

    fun sendPingback(data: Map<String, String>, delaySend: Long, baseUrl: String) {
        val pingback = Pingback
            .create()
            .setUrl(baseUrl)
            .setAddDefaultParams(true)
            .setProcessor(ParamsInterceptor())
        data.entries.forEach {
            pingback.addParam(it.key, it.value)
        }
        
        // A delay of zero or less leaves the pingback undelayed.
        if (delaySend > 0) {
            pingback.setDelay(delaySend)
        }
        // If the client is missing, both calls are skipped and the data is dropped.
        pingbackClient?.pingbackClient?.let { printParams(it, pingback) }
        pingbackClient?.pingbackClient?.send(pingback)
    }

    /**
     * The pingback collector's address; the system property "pingback.host" (the pingback
     * library's own setting) points it elsewhere, e.g. at a replacement on this machine.
     */
    fun pingbackHost(): String = System.getProperty("pingback.host") ?: "http://pingback.example"

    /**
     * The flag is read only when init first builds the PingbackClient, so a later change does not
     * reach a client that already exists.
     */
    fun setNetworkEnabled(enable: Boolean) {
        networkEnabled = enable
    }
}
