package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;

/**
 * Tells a page of user changes while it is bound. It joins the session's listeners when made
 * (login, logout and user-data changes) and hands the user it saw last and the current one to
 * onUserChanged. unbind() or unregister() leaves the session's listeners.
 */
public abstract class EventBinder {

    private UserInfo lastUser;

    private final LifecycleListener listener = new LifecycleListener() {
        @Override
        public void onPause() {
            dispatch();
        }

        @Override
        public void onStart() {
            dispatch();
        }

        @Override
        public void onDestroy() {
            dispatch();
        }
    };

    public EventBinder() {
        lastUser = PassportFacade.copyCurrentUser();
        UserSession.getInstance().addListener(listener);
    }

    private void dispatch() {
        UserInfo oldUser = lastUser;
        UserInfo newUser = PassportFacade.copyCurrentUser();
        lastUser = newUser;
        onUserChanged(oldUser, newUser);
    }

    protected abstract void onUserChanged(UserInfo oldUser, UserInfo newUser);

    public void unbind() {
        UserSession.getInstance().removeListener(listener);
    }

    public void unregister() {
        unbind();
    }
}
