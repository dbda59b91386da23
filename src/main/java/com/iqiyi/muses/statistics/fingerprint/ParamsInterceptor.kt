package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import org.velreren.android.pingback.Pingback

class ParamsInterceptor : org.velreren.android.pingback.processor.AbstractPingbackProcessor() {
    /**
     * Fills u and p1 on each pingback from the delegate's user id and p1.
     */
    override fun doProcess(pingback: Pingback, context: Context, delegate: org.velreren.android.pingback.context.ParameterDelegate): Boolean {
        pingback.addParam("u", delegate.getUserId())
        pingback.addParam("p1", delegate.getP1())
        return true
    }
}
