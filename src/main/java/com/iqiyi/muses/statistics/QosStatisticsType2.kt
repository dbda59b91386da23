/*
 * QoS sender that stamps each record's mt field with 2.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType2(stats: MusesStats) : QosStatistics(stats) {

    private val type = 2

    override fun getType(): Int {
        return type
    }
}
