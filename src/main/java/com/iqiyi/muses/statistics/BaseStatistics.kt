/*
 * Base pingback sender: subclasses map a record to parameters and supply the URL, and send passes
 * both to MusesStats.sendPingback.
 */
package com.iqiyi.muses.statistics

import com.iqiyi.muses.statistics.data.StatsRecord

abstract class BaseStatistics<T : StatsRecord>(protected val stats: MusesStats) {

    companion object {}

    open fun send(data: T, addStartTime: Boolean = false) {
        val params = toParamsMap(data)
        // addStartTime only switches the second argument between 3000 and 0.
        if (addStartTime) {
            stats.sendPingback(params, 3000L, getUrl())
        } else {
            stats.sendPingback(params, 0L, getUrl())
        }
    }

    abstract fun toParamsMap(data: T): Map<String, String>

    protected abstract fun getUrl(): String
}
