package org.velreren.android.video.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.basecore.file.store.SpStore;

/**
 * The passport pages after the program's start (MainApplication.initSdks, as the init_QyModules
 * broadcast runs it), against the loopback replacements of its servers.
 */
public final class AccountTestSdk {
    public static LoopbackServers servers;
    public static PassportBackend backend;

    public static void startServers() throws Exception {
        servers = new LoopbackServers();
        backend = servers.passport;
    }

    public static void stopServers() {
        servers.stop();
    }

    public static MainApplication startSdk() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Each test has its own Application; the preference store keeps the first one it saw.
        ReflectionHelpers.setStaticField(SpStore.class, "instance", null);
        app.initSdks();
        // An earlier test's sign-out may not be stored yet when the start reads the user back.
        TestPassport.signOut();
        return app;
    }

    /**
     * Runs the main looper, its clock moving 10 ms a turn, until the condition holds (HTTP answers
     * and delayed UI steps come back on it), for up to 20 s.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Signs the phone's user in as the SMS login does; the authcookie of the session. */
    public static String signIn(String phone) throws Exception {
        if (!"ok".equals(servers.signIn(phone))) {
            return null;
        }
        return PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
    }
}
