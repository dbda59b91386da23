package com.iqiyi.passportsdk.core;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.SessionStore;
import com.iqiyi.psdk.base.db.UserCache;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.SessionListener;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the current user of the main process. It is loaded once from the session store (the
 * user table when the host gives none) and every update is written back to it, so the user
 * survives a restart.
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private SessionStore store;
    private UserInfo currentUser;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public ReentrantReadWriteLock.ReadLock getReadLock() {
        return lock.readLock();
    }

    public void loadUser(SessionStore sessionStore) {
        SessionStore source = sessionStore != null ? sessionStore : new UserCache();
        UserInfo user = source.getSession();
        lock.writeLock().lock();
        try {
            store = source;
            currentUser = user != null ? user : new UserInfo();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public UserInfo getCurrentUser() {
        lock.readLock().lock();
        try {
            if (currentUser != null) {
                return currentUser;
            }
        } finally {
            lock.readLock().unlock();
        }
        lock.writeLock().lock();
        try {
            if (currentUser == null) {
                currentUser = new UserInfo();
            }
            return currentUser;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Makes user the current one and stores it, then has the login manager bring the WebView
     * cookies in line with it (against the cookie of the user it replaces); remoteSync, a fresh
     * login, also sends the login-success callbacks. The listener hears of it at the end.
     */
    public void updateUser(UserInfo user, boolean remoteSync, SessionListener listener) {
        if (user == null) {
            return;
        }
        SessionStore target;
        String previousCookie = null;
        lock.writeLock().lock();
        try {
            if (currentUser != null && currentUser.getLoginResponse() != null) {
                previousCookie = currentUser.getLoginResponse().cookieQencry;
            }
            currentUser = user;
            target = store;
        } finally {
            lock.writeLock().unlock();
        }
        if (target != null) {
            target.setSession(user);
        }
        PassportLoginManager.getInstance().validateLoginCookie(previousCookie, user, remoteSync, listener);
    }
}
