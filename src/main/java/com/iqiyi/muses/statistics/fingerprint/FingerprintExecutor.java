/*
 * Runs fingerprint tasks by handing each Runnable to TaskRunner.post under the name "Fingerprint".
 */
package com.iqiyi.muses.statistics.fingerprint;

import com.velreren.security.fingerprint.wrapper.executor.Executor2;
import org.velreren.basecore.task.TaskRunner;

public class FingerprintExecutor implements Executor2 {

    @Override
    public void execute(Runnable command) {
        TaskRunner.post(command, "Fingerprint");
    }
}
