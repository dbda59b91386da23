package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import org.velreren.context.QyContext

/**
 * l() returns the p1 given here, which MusesStats passes as its sourceId.
 */
class ClientInfo(
    private val appContext: Context,
    private val p1: String
) : org.velreren.android.pingback.s.a() {

    override fun e(): String {
        return QyContext.getQiyiId(appContext)
    }

    override fun l(): String {
        return p1
    }

}
