package com.calrovel.android.vrapp.testing;

import static com.calrovel.android.vrapp.testing.LoopbackServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.pui.base.PUIPage;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

/**
 * The passport's part of the program's start (as MainApplication.initSdks runs it) against the
 * passport stand-in on 127.0.0.1, and the SMS sign-in and the sign-out that the passport tests share.
 */
public final class TestPassport {
    private TestPassport() {
    }

    /** Starts the passport as the app does, with no user signed in (an earlier test's user is logged out). */
    public static Application startSdk() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        PassportInit.init(app, null);
        PassportInit.initDB(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        signOut();
        return app;
    }

    /** The lite popup's ways drop a tap within 2.5 s of the last one (ActionThrottle, any class's): a user's taps come slower. */
    public static void pauseBeforeTap() throws InterruptedException {
        Thread.sleep(2600);
    }

    /** Lets the main looper run about 300 ms, its clock with the wall clock: answers on their way come back. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Logs out once the last sign-in has settled, until a settled looper finds no user signed in: a
     * sign-in's profile reload that comes back after a logout signs the user in again.
     */
    public static void signOut() throws InterruptedException {
        settle();
        for (int i = 0; i < 20 && PassportFacade.isLoggedIn(); i++) {
            PassportFacade.logout();
            settle();
        }
    }

    /** Has the backend send a code to the phone, as the login pages do; the code the phone got. */
    public static String sendCode(PassportBackend backend, String phone) throws InterruptedException {
        AtomicReference<String> sent = new AtomicReference<>();
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            public void onSuccess() { sent.set("sent"); }
            public void onNeedVerify(String code, String msg) { sent.set(code); }
            public void onFailure(String code, String msg) { sent.set(code); }
            public void onError(Object error) { sent.set("network"); }
        });
        assertEquals("sent", await(sent));
        return backend.sentCode("86", phone);
    }

    /** A new session of the phone's user by SMS (registered the first time), not signed in here: its authcookie. */
    public static String session(PassportBackend backend, String phone) throws InterruptedException {
        String code = sendCode(backend, phone);
        AtomicReference<String> cookie = new AtomicReference<>();
        PassportLoginManager.getInstance().smsLogin(1, "86", phone, code, new SmsLoginCallback() {
            public void onSuccess(String authCookie, boolean isNewUser) { cookie.set(authCookie); }
            public void onFailure(String code, String msg) { cookie.set("failed " + code); }
            public void onNetworkError() { cookie.set("failed network"); }
        });
        return await(cookie);
    }

    /** Signs the phone's user in here by SMS; returns its uid. */
    public static String signIn(PassportBackend backend, String phone) throws InterruptedException {
        String cookie = session(backend, phone);
        AtomicReference<String> login = new AtomicReference<>();
        PassportFacade.loginByAccount(cookie, result(login));
        assertEquals("signed in with " + cookie, "ok", await(login));
        assertTrue(PassportFacade.isLoggedIn());
        return PassportFacade.getCurrentUser().getLoginResponse().getUid();
    }

    /** A login callback that sets "ok", or the failure's code. */
    public static LoginCallback result(AtomicReference<String> result) {
        return new LoginCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure(String code, String msg) { result.set(code); }
            public void onNetworkError() { result.set("network"); }
        };
    }

    /** QQ's app answers the QQ SDK's login that the passport's QQ page (started last) asked it for. */
    public static void qqAnswers(Class<? extends Activity> qqPage, String openId, String token) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the QQ login starts", started);
        Activity qq = Robolectric.buildActivity(qqPage, started).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(qq).getNextStartedActivityForResult();
        shadowOf(qq).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("openid", openId).putExtra("access_token", token));
    }

    /** The page the account activity shows once it is the given one and has its view. */
    public static View pageOf(PhoneAccountActivity activity, Class<? extends PUIPage> type) throws Exception {
        AccountTestSdk.await(() -> type.isInstance(activity.getCurrentPage()) && activity.getCurrentPage().getView() != null);
        assertTrue("on " + type.getSimpleName(), type.isInstance(activity.getCurrentPage()));
        return activity.getCurrentPage().getView();
    }

    /** Types the code into the six boxes of the verify page, as a user does, one digit a box. */
    public static void typeCode(View page, String code) {
        int[] boxes = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
                R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};
        for (int i = boxes.length - 1; i >= 0; i--) {
            ((EditText) page.findViewById(boxes[i])).setText("");
        }
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Signs the phone in on the lite popup's SMS page, as its user does; its uid. */
    public static String liteSmsLogin(PassportBackend backend, String phone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(AccountTestSdk.await(() -> backend.sentCode("86", phone) != null));
        ((EditText) activity.findViewById(R.id.et_areacode)).setText(backend.sentCode("86", phone));
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        activity.findViewById(R.id.tv_sms_login).performClick();
        // The page closes once the login has gone through (after it saved the phone and its area);
        // the profile reload the login starts comes back before the test goes on (a later logout stays).
        AccountTestSdk.await(activity::isFinishing);
        for (int i = 0; i < 3; i++) {
            settle();
        }
        return PassportFacade.getCurrentUser().getLoginResponse().getUid();
    }
}
