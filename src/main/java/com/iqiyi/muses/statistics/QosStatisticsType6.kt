/*
 * QoS sender that stamps each record's mt field with 6.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType6(stats: MusesStats) : QosStatistics(stats) {

    private val type = 6

    override fun getType(): Int {
        return type
    }
}
