/*
 * Parameter delegate for the pingback library: the user id is read from QyContext on each call,
 * and p1 is the value fixed at construction.
 */
package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import org.velreren.context.QyContext

class ClientInfo(
    private val appContext: Context,
    private val p1: String
) : org.velreren.android.pingback.context.DefaultParameterDelegate() {

    override fun getUserId(): String {
        return QyContext.getQiyiId(appContext)
    }

    override fun getP1(): String {
        return p1
    }

}
