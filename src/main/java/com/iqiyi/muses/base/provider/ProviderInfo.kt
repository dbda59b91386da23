package com.iqiyi.muses.base.provider

/**
 * Provides app, user and device ids
 */
interface ProviderInfo {
    /**
     * All three ids are nullable, unlike the non-null properties of MusesInfoSource.
     */
    fun getAppId(): String?

    fun getUserId(): String?

    fun getDeviceId(): String?
}
