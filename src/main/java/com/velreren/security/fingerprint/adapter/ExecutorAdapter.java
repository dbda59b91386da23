/*
 * Implements Executor2 by passing each command to ThreadUtils.execute with the label
 * "FingerPrint".
 */
package com.velreren.security.fingerprint.adapter;

import com.velreren.security.fingerprint.wrapper.executor.Executor2;

import org.velreren.basecore.thread.ThreadUtils;

public class ExecutorAdapter implements Executor2{
    @Override
    public void execute(Runnable command){
        ThreadUtils.execute(command, "FingerPrint");
    }
}
