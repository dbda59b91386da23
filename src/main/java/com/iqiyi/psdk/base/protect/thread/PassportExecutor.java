/*
 * Posts runnables, either at once or after a delay, to JobExecutor, passing the fixed name
 * "Passport" with each.
 */
package com.iqiyi.psdk.base.protect.thread;

import org.velreren.basecore.job.JobExecutor;

public class PassportExecutor {

    public static void postTask(Runnable runnable) {
        JobExecutor.post(runnable, "Passport");
    }

    public static void postTaskDelayed(Runnable runnable, long delay) {
        JobExecutor.postDelayed(runnable, delay, "Passport");
    }

}
