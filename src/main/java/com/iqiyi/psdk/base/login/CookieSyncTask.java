/*
 * Built by PassportLoginManager when fetching a second auth cookie fails, it writes cookies from
 * the user's login response on the executor thread that runs it. It then posts a
 * CookieSyncCallback to StringUtils.mainHandler, so the success notice follows the write.
 */
package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.util.StringUtils;

class CookieSyncTask implements Runnable {
    final PassportLoginManager manager;
    final UserInfo userInfo;
    final boolean send;
    final SessionListener listener;

    CookieSyncTask(PassportLoginManager manager, UserInfo userInfo, boolean send, SessionListener listener) {
        this.manager = manager;
        this.userInfo = userInfo;
        this.send = send;
        this.listener = listener;
    }

    @Override
    public void run() {
        manager.saveCookiesForUser(userInfo.getLoginResponse());
        StringUtils.mainHandler.post(new CookieSyncCallback(this));
    }
}
