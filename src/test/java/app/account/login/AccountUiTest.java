package app.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.login.LoginCall;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pexui.mdevice.PhoneUnderLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;

import account.ui.helper.PbUiHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

/**
 * The account UI as the passport start installs it (PassportInit, as MainApplication.initSdks
 * calls it): the half-screen login popup gets its pages from PassportLoginUIImpl, and the account
 * center gets its page registry and deep links from LoginInterflowHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUiTest {
    private static PassportBackend backend;
    private static LoopbackCollector collector;
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = new PassportBackend();
        System.setProperty("passport.base.url", backend.start());
        collector = new LoopbackCollector().start();
        System.setProperty("pingback.host", collector.url());
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
        collector.stop();
        System.clearProperty("passport.base.url");
        System.clearProperty("pingback.host");
    }

    @Before
    public void startPassport() {
        app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        PassportInit.initDB(app);
        PassportInit.init(app, null);
        PassportFacade.logout();
    }

    @After
    public void signOut() {
        PassportFacade.logout();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private void logIn(String phone) throws InterruptedException {
        final AtomicReference<String> sent = new AtomicReference<>();
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            public void onSuccess() { sent.set("sent"); }
            public void onNeedVerify(String code, String msg) { sent.set(code); }
            public void onFailure(String code, String msg) { sent.set(code); }
            public void onError(Object error) { sent.set("network"); }
        });
        assertEquals("sent", await(sent));
        final AtomicReference<String> cookie = new AtomicReference<>();
        PassportLoginManager.getInstance().smsLogin(1, "86", phone, backend.sentCode("86", phone), new SmsLoginCallback() {
            public void onSuccess(String authCookie, boolean isNewUser) { cookie.set(authCookie); }
            public void onFailure(String code, String msg) { cookie.set("failed " + code); }
            public void onNetworkError() { cookie.set("failed network"); }
        });
        final AtomicReference<String> login = new AtomicReference<>();
        PassportFacade.loginByAccount(await(cookie), new LoginCallback() {
            public void onSuccess() { login.set("ok"); }
            public void onFailure(String code, String msg) { login.set(code); }
            public void onNetworkError() { login.set("network"); }
        });
        assertEquals("ok", await(login));
    }

    /** What the program started last (the activity a call opened), built and shown. */
    private <A extends android.app.Activity> A startNext(Class<A> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loginPopupOpensTheSmsPageThroughTheInstalledHooks() {
        // QYPassport.launchLogin's call.
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity popup = startNext(LiteAccountActivity.class);
        assertTrue(popup.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") instanceof LiteSmsLoginUI);
    }

    @Test
    public void accountCenterShowsTheAccountPageTheHandlerRegistered() throws Exception {
        logIn("13900010001");
        PbUiHelper.startAccountActivityDefault(app, -2);
        PhoneAccountActivity center = startNext(PhoneAccountActivity.class);
        assertTrue(center.getCurrentPage() instanceof PhoneUnderLoginUI);
    }

    @Test
    public void webLoginLinkAsksTheSignedInUserToConfirmOnThePhone() throws Exception {
        logIn("13900010002");
        Intent link = new Intent(app, PhoneAccountActivity.class)
                .setData(Uri.parse("app://passport/login?cburl=https%3A%2F%2Fm.video.example%2Fhome"));
        PhoneAccountActivity center = Robolectric.buildActivity(PhoneAccountActivity.class, link).setup().get();
        Intent confirm = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(AuthorizationActivity.class.getName(), confirm.getComponent().getClassName());
        LoginCall call = confirm.getParcelableExtra("INTENT_LOGINCALL");
        assertEquals(1, call.loginType);
        assertEquals("https://m.video.example/home", call.target);
    }

    @Test
    public void siblingAppRequestOpensItsAuthorizationForTheSignedInUser() throws Exception {
        logIn("13900010003");
        // What InterflowTransferActivity forwards from a trusted sibling app.
        Intent request = new Intent(app, PhoneAccountActivity.class).putExtra("KEY_FROM_AUTHOR_PAGE", true)
                .putExtra("EXTRA_INTERFLOW_PARAM", "com.sibling.app").putExtra("EXTRA_INTERFLOW_EXTRA_PARAM", "SIGN-1");
        PhoneAccountActivity center = Robolectric.buildActivity(PhoneAccountActivity.class, request).setup().get();
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), auth.getComponent().getClassName());
        LoginCall call = auth.getParcelableExtra("INTENT_LOGINCALL");
        assertEquals(3, call.loginType);
        assertEquals("com.sibling.app", call.sessionKey);
        assertEquals("SIGN-1", call.sourceKey);
        assertTrue(center.isFinishing());
    }
}
