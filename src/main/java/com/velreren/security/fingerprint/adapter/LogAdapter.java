/*
 * Bridges the Logger interface to DebugLog: isEnabled reports DebugLog's debug flag, and log
 * forwards the format and arguments unchanged.
 */
package com.velreren.security.fingerprint.adapter;

import com.velreren.security.fingerprint.wrapper.log.Logger;

import org.velreren.basecore.utils.DebugLog;

public class LogAdapter implements Logger{

    @Override
    public boolean isEnabled(){
        return DebugLog.isDebugEnabled();
    }
    @Override
    public void log(String format, Object... v){
        DebugLog.log(format, v);
    }
}
