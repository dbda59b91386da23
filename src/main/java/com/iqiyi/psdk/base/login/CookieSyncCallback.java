/*
 * Posted by CookieSyncTask after cookies are written, it forwards the task's send flag and
 * listener to sendLoginSuccessCallback.
 */
package com.iqiyi.psdk.base.login;

class CookieSyncCallback implements Runnable {
    final CookieSyncTask task;

    CookieSyncCallback(CookieSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CookieSyncTask syncTask = task;
        syncTask.manager.sendLoginSuccessCallback(syncTask.send, syncTask.listener);
    }
}
