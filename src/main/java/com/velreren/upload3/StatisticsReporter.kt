/*
 * Sends upload telemetry events to StatReporter as flat maps of strings. Each public report method
 * wraps its arguments in a TaskEvent and passes it to report, which copies the event's fields into
 * a map under short keys. collectAndSend then passes that map to send, which starts a new thread
 * running StatisticsSendTask. On that thread the common device and environment fields are built,
 * the event fields are merged over them, every value becomes a string, and the server's reply is
 * written to FileLogger. Callers return before the network call happens, and exceptions along the
 * way are caught rather than passed back to them.
 */
package com.velreren.upload3

import android.os.Build
import com.google.gson.Gson
import com.velreren.logger.FileLogger
import com.velreren.upload.logger.NetworkUtils
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload.event.report.TaskEvent
import com.velreren.net.stat.StatReporter
import com.velreren.net.interceptor.RequestIdInterceptor
import java.io.File
import java.util.LinkedHashMap
import java.util.Random

object StatisticsReporter {
    /**
     * Shared by all send threads; java.util.Random is thread-safe, so concurrent tasks can draw rn
     * values from it.
     */
    private val random = Random()

    /**
     * Builds the fields sent with every event. It runs on the send thread, so values are read at
     * send time, not when the event was reported. Nullable sources fall back to an empty string so
     * that every value stays non-null for the Map<String, Any>.
     */
    private fun buildCommonParams(businessName: String?): MutableMap<String, Any> {
        val params = LinkedHashMap<String, Any>()
        params["u"] = UploadEnvManager.qyId ?: ""
        params["pu"] = UploadEnvManager.getModuleAppId(businessName) ?: ""
        // A fresh random long per event, drawn at send time.
        params["rn"] = random.nextLong()
        params["p1"] = UploadEnvManager.signKey ?: ""
        params["v"] = "4.2.12"
        params["de"] = RequestIdInterceptor.getSessionHeader()
        // appContext must be set before any event is sent; if it is null this throws on the send
        // thread, and the task's catch drops the event.
        params["net"] = NetworkUtils.getNetType(UploadEnvManager.appContext!!)
        params["ua_model"] = UploadEnvManager.deviceModel ?: ""
        params["brand"] = Build.BRAND
        params["os"] = "android"+Build.VERSION.SDK_INT
        params["dfp"] = UploadEnvManager.getDfp() ?: ""
        params["mkey"] = UploadEnvManager.androidId ?: ""
        params["commit"] = "15cd9e7"
        return params
    }

    /**
     * Maps a TaskEvent onto the event-specific keys. Which optional keys appear depends on
     * info.type: type 4 gets both err and spd, type 6 gets err only, types 1 and 3 get spd only,
     * and type 5 gets neither. A null fileId, tip or partLength leaves its key out entirely
     * instead of sending an empty value.
     */
    private fun report(businessName: String, info: TaskEvent) {
        try {
            collectAndSend(businessName) {
                this["t"] = 131
                this["s"] = info.type
                this["ft"] = info.fileType
                this["sz"] = info.size
                this["tm"] = info.time
                this["ot"] = info.offset
                this["ut"] = info.uploadType
                this["bsn"] = businessName

                if (info.type == 2 || info.type == 4 || info.type == 6) {
                    // A null or blank message is sent as an empty string, so err is present for
                    // these types even when there is no message.
                    this["err"] = info.errorMessage?.takeIf { m -> m.isNotBlank() } ?: ""
                }
                if (info.type == 1 || info.type == 4 || info.type == 3 || info.type == 2) this["spd"] = info.speed
                info.fileId?.let { fid ->
                    this["fid"] = fid
                }
                info.tip?.let { tip ->
                    this["tip"] = tip
                }
                info.partLength?.let { pl ->
                    this["pl"] = pl.toInt()
                }
            }
        } catch (e: Throwable) {
            e.localizedMessage
        }
    }

    /**
     * Fills an empty LinkedHashMap through the caller's lambda, so keys keep the order they were
     * set in, then dispatches the map.
     */
    private fun collectAndSend(businessName: String, block: MutableMap<String, Any>.() -> Unit) {
        val params = LinkedHashMap<String, Any>()
        block(params)
        send(params, businessName)
    }

    /**
     * Starts one new thread per event with no pool. Nothing waits on or joins it, so the call
     * returns at once and events are not guaranteed to arrive in the order they were reported.
     */
    private fun send(params: Map<String, Any>, businessName: String) {
        val sendTask = StatisticsSendTask(params,businessName)
        Thread(sendTask).start()
    }


    private class StatisticsSendTask(private val params: Map<String, Any>,private val businessName:String) : Runnable{
        override fun run() {
            try {
                val paramsMap = LinkedHashMap<String, String?>()
                val commonParams = buildCommonParams(businessName)
                // Values here are numbers and strings, so each becomes a JSON primitive and
                // asString flattens it; for example, an rn of -1234 becomes the string "-1234".
                Gson().toJsonTree(commonParams).asJsonObject.entrySet()
                    .forEach { entry ->
                        paramsMap[entry.key] = entry.value.asString
                    }
                // Event fields are added second, so an event key equal to a common key replaces
                // that value while keeping the common key's position in the map.
                Gson().toJsonTree(params).asJsonObject.entrySet()
                    .forEach { entry ->
                        paramsMap[entry.key] = entry.value.asString
                    }
                val response = StatReporter.sendStat(paramsMap)
                // A null body is logged as an empty string.
                val responseStr = response.body()?.string() ?: ""
                FileLogger.logInfo(businessName, "StatisticsRepo", responseStr)
            } catch (e: Throwable) {
                e.localizedMessage
            }
        }
    }


    fun reportDownloadSample(business: String, fileType: Int, filePriority: Int, fileSize: Long, uploadType: Int,
                             costTime: Long, errorMessage: String?) {
        report(
            business, TaskEvent(6, fileType, filePriority, uploadType, fileSize, costTime, 0, errorMessage = errorMessage)
        )
    }

    fun reportTaskEvent(business: String, fileType: Int, filePriority: Int, fileSize: Long, uploadType: Int,
                        costTime: Long, fileId: String?, uploadTip: String?) {
        report(
            business, TaskEvent(5, fileType, filePriority, uploadType, fileSize, costTime, 0, null, null, fileId, uploadTip)
        )
    }

    /**
     * file.length() is read on the caller's thread when the event is built, and a file that does
     * not exist gives 0.
     */
    fun reportFileStart(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int,
                        errorMessage: String?, fileId: String?, uploadTip: String?) {
        report(
            business, TaskEvent(4, fileType, filePriority, 3, file.length(), uploadSpeed, uploadType, errorMessage, null, fileId, uploadTip)
        )
    }

    fun reportFileSuccess(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int,
                          uploadTip: String?) {
        report(
            business, TaskEvent(1, fileType, filePriority, 3, file.length(), uploadSpeed, uploadType, tip = uploadTip)
        )
    }

    fun reportFileError(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long,
                        uploadType: Int, errorMessage: String?, uploadTip: String?) {
        report(
            business, TaskEvent(4, fileType, filePriority, 2, file.length(), uploadSpeed, uploadType, errorMessage, null, null, uploadTip)
        )
    }

    fun reportFileRetry(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int, uploadTip: String?) {
        report(
            business, TaskEvent(1, fileType, filePriority, 2, file.length(), uploadSpeed, uploadType, tip = uploadTip)
        )
    }

    fun reportChunkError(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int,
                         fileId: String?, partLength: Int, errorMessage: String?, uploadTip: String?) {
        report(
            business, TaskEvent(4, fileType, filePriority, 1, file.length(), uploadSpeed, uploadType, errorMessage, partLength, fileId, uploadTip)
        )
    }

    fun reportChunkRetry(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int,
                         fileId: String?, partLength: Int, errorMessage: String?, uploadTip: String?) {
        report(
            business, TaskEvent(2, fileType, filePriority, 1, file.length(), uploadSpeed, uploadType, errorMessage, partLength, fileId, uploadTip)
        )
    }

    fun reportChunkSuccess(business: String, fileType: Int, filePriority: Int, file: File, uploadSpeed: Long, uploadType: Int,
                           fileId: String?, partLength: Int, uploadTip: String?) {
        report(
            business, TaskEvent(1, fileType, filePriority, 1, file.length(), uploadSpeed, uploadType, null, partLength, fileId, uploadTip)
        )
    }
}
