/*
 * Reports quality-of-service results as type 3. sendQos packs the status, id, biz type and time
 * into a JSON object, adds error fields only on failure, and passes the result to the inherited
 * send.
 */
package com.iqiyi.muses.statistics

import com.iqiyi.muses.statistics.data.MusesQosData
import org.json.JSONObject

class QosReporter internal constructor(stats: MusesStats) : QosStatistics(stats) {

    private val statsType = 3

    override fun getType(): Int {
        return statsType
    }

    fun sendQos(
        success: Boolean,
        id: String,
        bizType: Int,
        useTime: Long,
        errorCode: String,
        errorDetail: String?
    ) {

        val json = JSONObject()
        json.put("st", if (success) 1 else 2) // success: 1, fail: 2
        json.put("stg", 2)
        json.put("id", id)
        json.put("biz", bizType)
        json.put("tm", useTime)

        if (!success) {
            json.put("ec", errorCode) // errorCode
            // A failed result always carries both keys, and a null detail is written as "".
            json.put("e", errorDetail ?: "") // errorDetail
        }
        send(MusesQosData(json))
    }

    companion object {}
}
