/*
 * SessionStore backed by UserTable: getSession loads the latest active user, and setSession saves
 * a user on the DbExecutor. getSession returns the stored user with its auth cookie filled in when
 * logged in; otherwise it returns a new UserInfo holding only last name, icon, area code, phone,
 * email and an empty LoginResponse. setSession first moves to the main handler when the calling
 * thread has no Looper, then queues the save. The syncToDb flag set at construction is passed
 * unchanged to both UserTable calls.
 */
package com.iqiyi.psdk.base.db;

import android.os.Looper;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.SessionStore;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.basecore.db.DbExecutor;
import org.velreren.basecore.db.DbTask;

public class UserCache implements SessionStore {
    /**
     * Passed unchanged to UserTable on every read and write; the no-argument constructor leaves it
     * false.
     */
    private boolean syncToDb = false;

    public UserCache() {
        this.syncToDb = false;
    }

    public UserCache(boolean syncToDb) {
        this.syncToDb = syncToDb;
    }

    @Override
    public UserInfo getSession() {
        // Login statistics are started on every call, before the table is read.
        LoginStatistics.onLoginStart("psdk_db", "photlogin");
        // The result is dereferenced right away, so this path relies on UserTable returning a
        // non-null user.
        UserInfo value = UserTable.getLatestActiveUser(syncToDb);
        if (value.getUserStatus() == UserInfo.UserStatus.LOGIN) {
            LogUtils2.log("PBUserCache-->", "user is login");
            if (value.getLoginResponse() != null) {
                // Copies the cookie from the login response into the auth cookie; when the
                // response is null the cookie is left as loaded.
                value.setAuthCookie(value.getLoginResponse().cookieQencry);
            }
        } else {
            LogUtils2.log("PBUserCache-->", "user is logout");
            // 未登录时只保留部分用户信息
            UserInfo logout = new UserInfo();
            logout.setLastUname(value.getLastUname());
            logout.setIcon(value.getIcon());
            logout.setAreaCode(value.getAreaCode());
            logout.setUserPhone(value.getUserPhone());
            logout.setEmailAddress(value.getEmailAddress());
            logout.setLoginResponse(new UserInfo.LoginResponse());
            // The sign is cleared after reporting, so the hot-login failure is reported at most
            // once until something sets it again.
            if (PassportPrefs.isPsdkLoginSign()) {
                LoginStatContext.getInstance().appendResult("DB_ERROR", "lastLogin_nowLogout", "psdk_db");
                LoginStatistics.onHotLoginFailed("psdk_db");
                PassportPrefs.setPsdkLoginSign(false);
            }
            value = logout;
        }
        return value;
    }

    private void saveUser(final UserInfo value) {
        // The save runs as a DbTask on DbExecutor, not on the caller's thread; value is final so
        // the task can capture it.
        DbExecutor.execute(new DbTask(null) {
            @Override
            protected void onExecute() {
                UserTable.saveOrUpdate(value, syncToDb);
            }
        });
    }

    @Override
    public void setSession(final UserInfo value) {
        // myLooper() is null on a thread without a Looper; in that case the save is posted to the
        // main handler first, and both branches end in saveUser.
        if(Looper.myLooper() == null) {
            StringUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveUser(value);
                }
            });
        } else {
            saveUser(value);
        }
    }
}
