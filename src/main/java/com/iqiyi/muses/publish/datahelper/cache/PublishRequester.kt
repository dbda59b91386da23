/*
 * Builds and sends a signed video-publish request. publish turns a PublishParams into a sorted
 * key/value map through buildParams on the caller's thread. launchRequest then, on an IO
 * coroutine, adds the shared device and account fields, signs the whole sorted map and calls an
 * endpoint under baseUrl. The signature is computed over the TreeMap in key order, so every
 * parameter must be in the map before addBaseParams signs it. Results and errors reach the
 * Callback on the main dispatcher, and one signLog is shared by all requests of an instance.
 */
package com.iqiyi.muses.publish.datahelper.cache

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.iqiyi.muses.base.MusesInfoHolder
import com.iqiyi.muses.publish.PublishCore
import com.iqiyi.muses.publish.data.entity.PublishParams
import com.iqiyi.muses.publish.data.entity.extra.ExtraParams
import com.iqiyi.muses.publish.datahelper.PublishSourceMapper
import f.h.musessdk.MusesManager
import app.model.resource.RequestBodyBuilder
import data.remote.requester.MusesRequester
import app.device.getImageSize
import app.device.md5OfString
import app.device.sha1OfFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.velreren.context.QyContext
import org.velreren.context.device.ChannelHelper
import org.velreren.context.area.AreaManager
import java.io.File
import java.util.SortedMap
import java.util.TreeMap

/**
 * The secret defaults to PublishCore's value, or an empty string when that is null; another
 * provider only changes the text appended before hashing.
 */
class PublishRequester(private val secretProvider: () -> String = {
    PublishCore.getSecret() ?: ""
}) : MusesRequester() {
    // launchRequest calls both methods on the main dispatcher, and onSuccess never receives null
    // from it, because a missing data object is replaced by an empty JSONObject.
    interface Callback {
        fun onSuccess(data: JSONObject?)
        fun onError(error: Throwable)
    }

    private val baseUrl = "/ugc_video_publish/api"

    private enum class Environment(val host: String) {
        TEST("ugc-publish-test.example"),
        PROD("ugc-publish.example")
    }

    // Evaluated on every read: PROD when MusesInfoHolder.isPrivacyAllowed is true, otherwise TEST,
    // so host can differ between requests if that flag changes.
    private val environment: Environment
        get() = Environment.PROD.takeIf { MusesInfoHolder.isPrivacyAllowed } ?: Environment.TEST

    override val host: String
        get() = environment.host

    // Records the secret, the joined string and the digest of the latest signature; launchRequest
    // clears it before each signing.
    private val signLog = ExtraParams()

    // Mutates targets in place: merges the common fields, then adds sign computed over everything
    // present. The business type is remapped only when platformId is "5", e.g. 2 becomes 5 and 4
    // becomes 9, while 1 or 3 pass through unchanged.
    private fun addBaseParams(targets: SortedMap<String?, String?>, businessType: Int) {
        var businessType = businessType
        val platformId = MusesInfoHolder.imei
        if (platformId == "5") {
            when (businessType) {
                2 -> businessType = 5
                4 -> businessType = 9
            }
        }
        val musesManager = MusesManager.getInstance()
        val baseParams = sortedParams(
            "businessType" to businessType.toString(),
            "platformId" to platformId,
            "app_lm" to AreaManager.getModeKey(),
            "psp_uid" to MusesInfoHolder.appId,
            "psp_cki" to MusesInfoHolder.userId,
            "timestamp" to System.currentTimeMillis().toString(),
            "qyid" to MusesInfoHolder.qiyiId,
            "secure_p" to ChannelHelper.getChannel(QyContext.getAppContext()),
            "app_k" to MusesInfoHolder.serialNumber,
            "app_v" to MusesInfoHolder.oaid,
            "dfp" to musesManager.fingerprint,
            "qypid" to MusesInfoHolder.channel,
        )
        // Merging comes first so the timestamp and the other base fields are covered by the
        // signature; sign is written afterwards and is not part of its own input.
        targets.putAll(baseParams)
        val sign = signParams(targets)
        targets["sign"] = sign
    }

    private fun signParams(targets: SortedMap<String?, String?>): String {
        val secret = secretProvider()
        // Follows the map's sorted key order, e.g. {a=1, b=2} with secret s gives "a=1&b=2s"
        // before hashing; a null value would appear as the text null.
        val base = targets.toList().joinToString("&") { (key, value) ->
            "$key=$value"
        }
        val result = "$base$secret"
        val md5: String = result.md5OfString()
        signLog.getParams().put("secret", secret)
        signLog.getParams().put("value", result)
        signLog.getParams().put("md5", md5)
        return md5
    }

    // buildParams runs on the calling thread, so hashing the video file and reading the cover size
    // happen there; only the network call moves to IO.
    fun publish(entity: PublishParams, callback: Callback) {
        val params = buildParams(entity)
        launchRequest(entity.businessType, "publish", params, "POST", callback)
    }

    // Requests of this instance run in this scope; launchRequest passes Dispatchers.IO again,
    // which keeps the same dispatcher.
    private val scope = CoroutineScope(Dispatchers.IO)

    private fun launchRequest(
        businessType: Int,
        path: String,
        params: SortedMap<String?, String?>,
        method: String,
        callback: Callback
    ) {
        scope.launch(Dispatchers.IO) {
            runCatching {
                // Both branches sign the same map; they differ only in the method string and the
                // body passed to callSuspend.
                if (method == "GET") {
                    signLog.clear()
                    val url = "$baseUrl/$path"
                    addBaseParams(params, businessType)
                    callSuspend<JSONObject>(
                        object : TypeToken<JSONObject>() {}.type,
                        url,
                        "GET",
                        @Suppress("UNCHECKED_CAST") (params as SortedMap<String, String>),
                        null
                    )
                } else {
                    // Any method other than GET is sent as POST with an empty body; all parameters
                    // travel in the params map.
                    val bodyBuilder = RequestBodyBuilder.createEmpty()
                    signLog.clear()
                    val url = "$baseUrl/$path"
                    addBaseParams(params, businessType)
                    callSuspend<JSONObject>(
                        object : TypeToken<JSONObject>() {}.type,
                        url,
                        "POST",
                        @Suppress("UNCHECKED_CAST") (params as SortedMap<String, String>),
                        bodyBuilder.body
                    )
                }
            }.onSuccess { json ->
                val data = json.data ?: JSONObject()
                // Exceptions anywhere in the runCatching block, including signing, end in
                // onFailure, so the callback gets exactly one of the two calls.
                withContext(Dispatchers.Main) {
                    callback.onSuccess(data)
                }
            }.onFailure { error ->
                withContext(Dispatchers.Main) {
                    callback.onError(error)
                }
            }
        }
    }

    // Builds only the business fields; the map is later passed to addBaseParams, which adds the
    // common fields and the signature. Also writes entity.sha1 as a side effect.
    private fun buildParams(entity: PublishParams): TreeMap<String?, String?> {
        val map = TreeMap<String?, String?>()
        map["authcookie"] = MusesInfoHolder.userId
        map["uid"] = MusesInfoHolder.qiyiId
        map["uname"] = MusesInfoHolder.deviceId
        map["qypid"] = MusesInfoHolder.channel
        map["fromType"] = "0"
        // A null channel id is sent as "34".
        map["channelId"] = entity.channelId ?: "34"
        map["title"] = entity.title
        if (!TextUtils.isEmpty(entity.description)) {
            map["description"] = entity.description
        }
        map["private_policy"] = entity.privatePolicy
        if (!TextUtils.isEmpty(entity.coverSwiftUrl)) {
            map["location"] = entity.coverSwiftUrl
        }
        map["area"] = entity.area
        if (!TextUtils.isEmpty(entity.bizParam)) {
            map["param"] = entity.bizParam
        }

        // 封面尺寸
        val imageSize = getImageSize(entity.coverPath)
        // Width and height are sent only when the size is known and neither side is zero.
        if (imageSize != null && imageSize[0] != 0 && imageSize[1] != 0) {
            map["width"] = imageSize[0].toString()
            map["height"] = imageSize[1].toString()
        }
        // Uploader mode selects the field set: mode 1 sends the qx_ ids and URLs, any other mode
        // sends feed and cover URLs with OSS details; proxyV1 is "2" here and "1" in the other
        // branch.
        if (entity.isQyUploader) {
            map["upload_mode"] = entity.uploadMode.toString()
            if (entity.uploadMode == 1) {
                map["qx_video_file_id"] = entity.objectOrFileId
                map["qx_cover_file_id"] = entity.coverFileId
                map["qx_video_url"] = entity.ossVideoUrl
                map["qx_cover_url"] = entity.ossCoverUrl
            } else {
                map["feedFileType"] = "mp4"
                map["coverFileType"] = "jpg"
                if (!TextUtils.isEmpty(entity.coverPath)) {
                    if (entity.coverPath.contains(".")) {
                        // The suffix replaces "jpg" only if it has at least two characters:
                        // "a/cover.png" gives dotIndex 8, 8 < 10, so "png"; "x.j" gives dotIndex
                        // 2, not below 2, so "jpg" stays.
                        val dotIndex: Int = entity.coverPath.lastIndexOf(".") + 1
                        if (dotIndex < entity.coverPath.length - 1) {
                            val suffix: String = entity.coverPath.substring(dotIndex)
                            if (!TextUtils.isEmpty(suffix)) {
                                map["coverFileType"] = suffix
                            }
                        }
                    }
                }
                map["feedUrl"] = entity.ossVideoUrl
                map["coverUrl"] = entity.ossCoverUrl
                map["objectId"] = entity.objectOrFileId
                map["ossType"] = entity.ossType.toString()
                map["ossAppKey"] = entity.qyUploadAppKey
                map["agentType"] = MusesInfoHolder.appVersion
            }
            map["proxyV1"] = "2"
        } else {
            map["httpOuterUrl"] = entity.coverOuterUrl
            map["url"] = entity.coverOuterUrl
            map["httpInnerUrl"] = entity.coverInnerUrl
            if (entity.coverFrom != null) {
                map["imageUploadType"] = entity.coverFrom
            }
            map["proxyV1"] = "1"
            map["fileId"] = entity.fileId
        }
        val musesManager = MusesManager.getInstance()
        // The supplier id from MusesManager is mapped to the source code the request carries.
        map["fromSource"] = PublishSourceMapper.toSourceCode(musesManager.supplierId)
        map["piggyback"] = entity.shortVideoId
        // An explicit hashTagId wins; otherwise hashTag is parsed as JSON and its "id" is used. A
        // missing id yields an empty string and is skipped, and a parse failure only prints the
        // trace and omits the field.
        if (!TextUtils.isEmpty(entity.hashTagId)) {
            map["hashtagId"] = entity.hashTagId
        } else if (!TextUtils.isEmpty(entity.hashTag)) {
            try {
                val json = JSONObject(entity.hashTag)
                val id: String = json.optString("id")
                if (!TextUtils.isEmpty(id)) {
                    map["hashtagId"] = id
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(entity.poiList)) {
            map["poiList"] = entity.poiList
        }
        // Business types 1 to 4 add their own fields; any other value adds none here. Types 2 and
        // 3 differ only in subBusinessType and pgcType.
        when (entity.businessType) {
            1 -> {
                map["pgcType"] = "20"
                map["extend"] = entity.extend
                map["video_feedback_list"] = entity.videoFeedbackList
            }

            2 -> {
                map["subBusinessType"] = entity.sourceFromType
                map["pgcType"] = "6"
                map["fileSize"] = entity.videoSize.toString()
                if (!TextUtils.isEmpty(entity.musicId)) {
                    map["musicId"] = entity.musicId
                }
                if (!TextUtils.isEmpty(entity.gameId)) {
                    map["gameId"] = entity.gameId
                }
                if (!TextUtils.isEmpty(entity.filterId)) {
                    map["filterId"] = entity.filterId.toString()
                }
                if (!TextUtils.isEmpty(entity.stickerId)) {
                    map["stickerId"] = entity.stickerId.toString()
                }
            }

            3 -> {
                map["subBusinessType"] = "1"
                map["pgcType"] = "25"
                map["fileSize"] = entity.videoSize.toString()
                if (!TextUtils.isEmpty(entity.musicId)) {
                    map["musicId"] = entity.musicId
                }
                if (!TextUtils.isEmpty(entity.gameId)) {
                    map["gameId"] = entity.gameId
                }
                if (!TextUtils.isEmpty(entity.filterId)) {
                    map["filterId"] = entity.filterId.toString()
                }
                if (!TextUtils.isEmpty(entity.stickerId)) {
                    map["stickerId"] = entity.stickerId.toString()
                }
            }

            4 -> {
                // pgcType is "32" for PGC content and "30" otherwise.
                if (entity.isPgc) {
                    map["pgcType"] = "32"
                } else {
                    map["pgcType"] = "30"
                }

                if (!TextUtils.isEmpty(entity.tvid)) {
                    map["qipuId"] = entity.tvid
                }
                map["source"] = "QYMP_ANDROID"
                map["uploadType"] = entity.uploadType

                if (!TextUtils.isEmpty(entity.token)) {
                    map["token"] = entity.token
                }
            }
        }
        entity.sha1?.isBlank()
        // Recomputed from the file at videoPath on every call and stored back on the entity, so
        // the caller sees the new value after publish returns.
        entity.sha1 = File(entity.videoPath).sha1OfFile()
        map["sha1"] = entity.sha1
        map["app_publish_retry"] = entity.appPublishRetry.toString()

        if (entity.logo != null) {
            map["logo"] = entity.logo
        }
        if (entity.templateId != null) {
            map["template_id"] = entity.templateId.toString()
        }
        // Zero is the default and is not sent.
        if (entity.customContentMode != 0) {
            map["custom_content_mode"] = entity.customContentMode.toString()
        }

        entity.dynamicCoverParam?.let {
            map["dynamic_cover_image_param"] = gson.toJson(it)
        }

        entity.tags?.let { tags ->
            val joinedTags = tags.joinToString(";")
            // Tags are joined with ";", e.g. ["a", "b"] becomes "a;b"; an empty list joins to ""
            // and is omitted.
            if (!joinedTags.isBlank()) {
                map["tags"] = joinedTags
            }
        }

        // Applied last, so an extra entry overwrites any field set above under the same key.
        entity.extraParams?.forEach {
            map[it.key] = it.value
        }

        // null values are sent as empty strings
        return TreeMap<String?, String?>(map.mapValues { it.value ?: "" })
    }
}
