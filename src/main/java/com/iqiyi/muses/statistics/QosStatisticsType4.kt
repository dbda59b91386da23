/*
 * QoS sender that stamps each record's mt field with 4.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType4(stats: MusesStats) : QosStatistics(stats) {

    private val type = 4

    override fun getType(): Int {
        return type
    }
}
