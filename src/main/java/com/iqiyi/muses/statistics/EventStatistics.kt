/*
 * Sends resource-usage events to the /evt pingback path, one flat parameter map per ResData, with
 * device and app fields taken from MusesStats.
 */
package com.iqiyi.muses.statistics

import com.iqiyi.muses.statistics.data.ResData
import com.iqiyi.muses.statistics.data.ResType
import com.iqiyi.muses.statistics.data.UsingStep
import com.iqiyi.muses.statistics.util.MusesIdParser

class EventStatistics(stats: MusesStats) : BaseStatistics<ResData>(stats) {

    private val url = "/evt"

    override fun toParamsMap(data: ResData): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["ct"] = "musesuse"
        params["t"] = "11"
        // A missing statsInfo leaves the device, product, platform and version fields as empty
        // strings.
        params["v"] = stats.statsInfo?.deviceId ?: ""
        params["pu"] = stats.statsInfo?.productId ?: ""
        params["sdkv"] = "2.12.5.2"
        params["diy_entry"] = stats.statsInfo?.platform ?: ""
        params["diy_pkgp1"] = stats.statsInfo?.appVersion ?: ""
        params["diy_mat_id"] = data.resId
        params["diy_timing"] = data.usingStep.code.toString()
        // Custom resources report their name, or empty if it is null; other types report their
        // biValue.
        params["diy_mat_type"] =
            if (data.resType == ResType.CUSTOM_RES) {
                data.resName ?: ""
            } else {
                data.resType.biValue.toString()
            }
        return params
    }

    override fun getUrl(): String {
        return MusesStats.pingbackHost() + url
    }

    fun sendResource(resType: ResType, musesId: String?, taskId: String?, resName: String?) {
        // The id parsed from musesId wins over taskId. If both are null nothing is sent; otherwise
        // the event goes out as a PUBLISH step with addStartTime set.
        var resId = taskId
        MusesIdParser.parseTaskId(musesId)?.let {
            resId = it.toString()
        }
        resId?.let {
            send(ResData(it, resType, UsingStep.PUBLISH, resName), true)
        }
    }

}
