/*
 * QoS sender that stamps each record's mt field with 7.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType7(stats: MusesStats) : QosStatistics(stats) {

    private val type = 7

    override fun getType(): Int {
        return type
    }
}
