package com.iqiyi.pexui.editinfo;

import static org.junit.Assert.assertEquals;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

/**
 * The app as the profile pages run in it: MainApplication started (initSdks, as init_QyModules
 * runs it) against the loopback servers, and a new phone's user signed in.
 */
final class ProfileTestApp {
    private static int phones;
    final LoopbackServers servers;
    final MainApplication app;

    ProfileTestApp() throws Exception {
        servers = new LoopbackServers();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initSdks();
        FrescoStart.ensure(app);
        signInNewUser();
    }

    void signInNewUser() throws Exception {
        if (PassportFacade.isLoggedIn()) {
            PassportFacade.logout();
        }
        servers.signIn("1370013" + String.format("%04d", ++phones));
    }

    void stop() {
        PassportFacade.logout();
        servers.stop();
    }

    /** The signed-in user read again from the server. */
    static void refreshUser() throws Exception {
        AtomicReference<String> done = new AtomicReference<>();
        PassportLoginManager.getInstance().refreshUserWithCallback("", false, TestPassport.result(done));
        assertEquals("ok", LoopbackServers.await(done));
    }
}
