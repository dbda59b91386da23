/*
 * Supplies the app id, user id and device id that MusesInfoHolder forwards.
 */
package com.iqiyi.muses.base

interface MusesInfoSource {
    val appId: String
    val userId: String
    val deviceId: String
}
