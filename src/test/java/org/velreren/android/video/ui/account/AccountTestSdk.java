package org.velreren.android.video.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.basecore.file.store.SpStore;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

/**
 * The passport SDK as the app starts it (PassportInit with the app's own host classes), against
 * the passport backend stand-in and the pingback collector on 127.0.0.1.
 */
public final class AccountTestSdk {
    public static PassportBackend backend;
    private static LoopbackCollector collector;

    public static void startServers() throws Exception {
        backend = new PassportBackend();
        System.setProperty("passport.base.url", backend.start());
        collector = new LoopbackCollector().start();
        System.setProperty("pingback.host", collector.url());
    }

    public static void stopServers() {
        backend.stop();
        collector.stop();
        System.clearProperty("passport.base.url");
        System.clearProperty("pingback.host");
    }

    public static Application startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test has its own Application; the preference store keeps the first one it saw.
        ReflectionHelpers.setStaticField(SpStore.class, "instance", null);
        QyContext.init(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        PassportInit.initDB(app);
        PassportInit.init(app, null);
        return app;
    }

    /**
     * Runs the main looper, its clock moving 10 ms a turn, until the condition holds (HTTP answers
     * and delayed UI steps come back on it).
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Signs the phone's user in as the SMS login does (code, login, profile); its authcookie. */
    public static String signIn(final String phone) throws Exception {
        final AtomicReference<String> cookie = new AtomicReference<>();
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            public void onSuccess() {
                PassportLoginManager.getInstance().smsLogin(1, "86", phone, backend.sentCode("86", phone), new SmsLoginCallback() {
                    public void onSuccess(String authCookie, boolean isNewUser) {
                        PassportFacade.loginByAccount(authCookie, null);
                        cookie.set(authCookie);
                    }

                    public void onFailure(String code, String msg) {
                    }

                    public void onNetworkError() {
                    }
                });
            }

            public void onNeedVerify(String code, String msg) {
            }

            public void onFailure(String code, String msg) {
            }

            public void onError(Object error) {
            }
        });
        await(() -> cookie.get() != null && PassportFacade.isLoggedIn());
        return cookie.get();
    }
}
