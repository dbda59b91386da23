/*
 * Routes the fingerprint library's logging to DebugLog, and reports logging as enabled only when
 * DebugLog.isDebug() is true.
 */
package com.iqiyi.muses.statistics.fingerprint;

import com.velreren.security.fingerprint.wrapper.log.Logger;
import org.velreren.basecore.utils.DebugLog;

public class LogAdapter implements Logger {

    @Override
    public boolean isEnabled() {
        return DebugLog.isDebug();
    }

    @Override
    public void log(String TAG, Object... args) {
        DebugLog.log(TAG, args);
    }
}
