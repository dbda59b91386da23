package com.iqiyi.passportsdk.internal.ipc;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.db.UserCache;

/**
 * The user as a process other than the main one sees it: read from the user table, which all the
 * app's processes share.
 */
public class PsdkContentProvider {

    public static UserInfo getCurrentUser() {
        return new UserCache().getSession();
    }
}
