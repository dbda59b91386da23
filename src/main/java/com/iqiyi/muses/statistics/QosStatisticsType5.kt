/*
 * QoS sender that stamps each record's mt field with 5.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType5(stats: MusesStats) : QosStatistics(stats) {

    private val type = 5

    override fun getType(): Int {
        return type
    }
}
