/*
 * Acts as one facade for app, device and flag values. Each property forwards to one of three
 * replaceable delegates: infoDelegate for the ids, flagDelegate for the mode flags, and
 * sourceDelegate for the rest. When the delegate is unset, a default is returned, so callers never
 * get null.
 */
package com.iqiyi.muses.base

import org.velreren.context.QyContext

object MusesInfoHolder : MusesInfoSource2, MusesInfoSource, FeatureFlags {
    /**
     * Delegates are read on every access, so assigning one later changes all following reads.
     */
    var sourceDelegate: MusesInfoSource2? = null
    var infoDelegate: MusesInfoSource? = null
    var flagDelegate: FeatureFlags? = null

    override val appId: String
        get() = infoDelegate?.appId ?: ""

    override val appVersion: String
        get() = sourceDelegate?.appVersion ?: ""

    override val userId: String
        get() = infoDelegate?.userId ?: ""

    override val deviceId: String
        get() = infoDelegate?.deviceId ?: ""

    override val oaid: String
        get() = sourceDelegate?.oaid ?: ""

    override val imei: String
        get() = sourceDelegate?.imei ?: ""

    override val androidId: String
        get() = sourceDelegate?.androidId ?: ""

    override val macAddress: String
        get() = sourceDelegate?.macAddress ?: ""

    override val serialNumber: String
        get() = sourceDelegate?.serialNumber ?: ""

    override val isDebugMode: Boolean
        get() = flagDelegate?.isDebugMode ?: false

    override val isTestMode: Boolean
        get() = flagDelegate?.isTestMode ?: false

    override val romVersion: String
        get() = sourceDelegate?.romVersion ?: ""

    override val isDebug: Boolean
        get() = sourceDelegate?.isDebug ?: false

    /**
     * Unlike the other Boolean properties this defaults to true, so with no sourceDelegate
     * collection counts as allowed.
     */
    override val isPrivacyAllowed: Boolean
        get() = sourceDelegate?.isPrivacyAllowed ?: true

    override val channel: String
        get() = sourceDelegate?.channel ?: ""

    /**
     * Sent as the requests' agent_version: the app's version.
     */
    val agentVersion: String
        get() = appVersion

    /**
     * Sent as the requests' source: the channel the app came from.
     */
    val source: String
        get() = channel

    var _qiyiId = ""

    /**
     * Falls back to an empty string if reading the id fails
     */
    val qiyiId: String
        get() = runCatching {
            // runCatching turns an exception from either QyContext call into an empty string.
            QyContext.getQiyiId(QyContext.getAppContext())
        }.getOrDefault("")
}
