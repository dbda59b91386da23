/*
 * Sends QoS records to the /qos pingback path; each subclass supplies only the type number written
 * as mt.
 */
package com.iqiyi.muses.statistics

import android.os.Build
import com.iqiyi.muses.statistics.data.MusesQosData
import org.json.JSONObject
import org.velreren.context.QyContext

abstract class QosStatistics(stats: MusesStats) : BaseStatistics<MusesQosData>(stats) {

    private val url = "/qos"

    /**
     * Writes straight into the record's own JSON. org.json drops a key when its value is null, so
     * a missing statsInfo omits v, pu and src.
     */
    private fun fillCommonParams(json: JSONObject) {
        json.put("v", stats.statsInfo?.deviceId)
        json.put("sv", "2.12.5.2")
        json.put("ts", System.currentTimeMillis())
        json.put("u", QyContext.getQiyiId(QyContext.getAppContext()))
        json.put("pu", stats.statsInfo?.productId)
        json.put("a", 1)
        json.put("src", stats.statsInfo?.platform)
        json.put("mt", getType())
        json.put("m", Build.MODEL)
        json.put("osv", Build.VERSION.SDK_INT)
    }

    override fun getUrl(): String {
        return MusesStats.pingbackHost() + url
    }

    /**
     * Common fields must be filled first, since toParamsMap serializes the JSON into diy_json.
     */
    override fun send(data: MusesQosData, addStartTime: Boolean) {
        fillCommonParams(data.json)
        super.send(data, addStartTime)
    }

    /**
     * Final, so every subclass sends the same three keys.
     */
    final override fun toParamsMap(data: MusesQosData): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["ct"] = "muses_qos"
        params["t"] = "9"
        params["diy_json"] = data.json.toString()
        return params
    }

    protected abstract fun getType(): Int
}
