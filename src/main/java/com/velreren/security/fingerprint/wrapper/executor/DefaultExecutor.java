/*
 * Fallback Executor2 that hands each task to ThreadUtils.post under the name "FingerPrint".
 */
package com.velreren.security.fingerprint.wrapper.executor;

import org.velreren.basecore.thread.ThreadUtils;

class DefaultExecutor implements Executor2 {


    @Override
    public void execute(Runnable runnable) {
        ThreadUtils.post(runnable, "FingerPrint");
    }

}
