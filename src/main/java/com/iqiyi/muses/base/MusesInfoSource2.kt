package com.iqiyi.muses.base

/**
 * Source of app and device info
 */
interface MusesInfoSource2 {
    /**
     * App version name
     */
    val appVersion: String

    /**
     * OAID, for Android device
     */
    val oaid: String

    /**
     * IMEI, for Android device
     */
    val imei: String

    /**
     * Android ID, for Android device
     */
    val androidId: String

    /**
     * Mac address, for Android device
     */
    val macAddress: String

    /**
     * serial number, for Android device
     */
    val serialNumber: String

    /**
     * ROM version, for Android device
     */
    val romVersion: String

    /**
     * Whether in debug mode
     */
    val isDebug: Boolean

    /**
     * Whether the user allows privacy info collection
     */
    val isPrivacyAllowed: Boolean

    /**
     * MusesInfoHolder.channel forwards to this through sourceDelegate. It yields an empty string
     * when no sourceDelegate is set.
     */
    val channel: String
}
