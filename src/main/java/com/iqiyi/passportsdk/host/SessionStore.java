/*
 * Lets the host read and replace the current session's account UserInfo.
 */
package com.iqiyi.passportsdk.host;

import com.iqiyi.passportsdk.account.UserInfo;

public interface SessionStore {
    UserInfo getSession();

    void setSession(UserInfo userInfo);
}
