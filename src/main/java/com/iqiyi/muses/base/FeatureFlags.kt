package com.iqiyi.muses.base

/**
 * MusesInfoHolder reports both flags as false while no flagDelegate is set.
 */
interface FeatureFlags {
    /**
     * Check if in development mode
     */
    val isDebugMode: Boolean

    /**
     * Check if in testing mode
     */
    val isTestMode: Boolean
}
