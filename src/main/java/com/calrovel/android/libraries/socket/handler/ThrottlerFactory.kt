/*
 * Builds a new ThrottleTimer(200) on each call, serving as a lazy initializer.
 */
package com.calrovel.android.libraries.socket.handler

import com.calrovel.android.vrapp.util.ThrottleTimer

internal object ThrottlerFactory : () -> ThrottleTimer {
    override fun invoke(): ThrottleTimer = ThrottleTimer(200)
}
