package com.iqiyi.muses.statistics.fingerprint

import android.content.Context
import org.velreren.android.pingback.Pingback

class ParamsInterceptor : org.velreren.android.pingback.z.a() {
    /**
     * Fills u and p1 on each pingback from the delegate's e() and l().
     */
    override fun b(pingback: Pingback, context: Context, delegate: org.velreren.android.pingback.s.c_2): Boolean {
        pingback.b("u", delegate.e())
        pingback.b("p1", delegate.l())
        return true
    }
}
