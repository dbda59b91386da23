package com.calrovel.android.vrapp.testing;

import android.os.Looper;

import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.velreren.qyapm.collector.CollectorServer;
import com.velreren.security.fingerprint.api.FingerprintApiServer;

import org.velreren.android.pingback.collector.LoopbackCollector;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The servers initSdks talks to, as the loopback replacements in stubs/, each reached through its
 * setting: passport, pingback collector, fingerprint API, APM collector.
 */
public class LoopbackServers {
    public final PassportBackend passport = new PassportBackend();
    public final LoopbackCollector pingbacks;
    public final FingerprintApiServer fingerprints;
    public final CollectorServer apm;

    public LoopbackServers() throws Exception {
        System.setProperty("passport.base.url", passport.start());
        pingbacks = new LoopbackCollector().start();
        System.setProperty("pingback.host", pingbacks.url());
        fingerprints = new FingerprintApiServer(3600);
        System.setProperty("fingerprint.api.base", fingerprints.baseUrl());
        apm = new CollectorServer();
        System.setProperty("qyapm.collector.base", apm.baseUrl());
    }

    /**
     * What the login popup's SMS page does for a user: a code to the phone, the login with it, then
     * the user's sign-in. Returns "ok" or the login's failure.
     */
    public String signIn(String phone) throws InterruptedException {
        // The page is for a signed-out user: one an earlier test left signed in is logged out.
        TestPassport.signOut();
        String code = TestPassport.sendCode(passport, phone);
        AtomicReference<String> login = new AtomicReference<>();
        PassportLoginManager.getInstance().smsLogin(1, "86", phone, code, new SmsLoginCallback() {
            public void onSuccess(String authCookie, boolean isNewUser) {
                PassportFacade.dispatchRequest(authCookie, true, "psms", isNewUser, TestPassport.result(login));
            }
            public void onFailure(String code, String msg) { login.set(code); }
            public void onNetworkError() { login.set("network"); }
        });
        return await(login);
    }

    /** Runs the main looper until the value is set (up to 10 s). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    public void stop() {
        passport.stop();
        pingbacks.stop();
        fingerprints.stop();
        apm.stop();
        for (String key : new String[]{"passport.base.url", "pingback.host", "fingerprint.api.base", "qyapm.collector.base"}) {
            System.clearProperty(key);
        }
    }
}
