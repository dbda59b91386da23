/*
 * QoS sender that stamps each record's mt field with 1.
 */
package com.iqiyi.muses.statistics

class QosStatisticsType1(stats: MusesStats) : QosStatistics(stats) {

    companion object {}

    private val type = 1

    override fun getType(): Int {
        return type
    }
}
