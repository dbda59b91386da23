/*
 * Exercises the passport login pages in Robolectric against a local backend. Most tests first
 * create a user with a password through TestPassport and log out. They then open a page by its
 * action id, drive its views, and assert on the login state, the signed-in uid, toasts or a local
 * broadcast. A local await pumps the main looper between short sleeps until a condition holds.
 * Tests that sign in log out at the end, so the next one starts signed out.
 */
package com.iqiyi.pui;

import static com.calrovel.android.vrapp.testing.TestPassport.result;
import static com.calrovel.android.vrapp.testing.TestPassport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.AuthCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.SwitchConfigParser;
import com.iqiyi.pui.login.LoginByPhoneUI;
import com.iqiyi.pui.login.LoginBySMSUI;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The passport login pages as the app opens them (PhoneAccountActivity with the action id a caller
 * passes, LiteAccountActivity.start), after the SDK start MainApplication.initSdks runs, against the
 * passport backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportLoginPagesTest extends PassportTestBase {
    /**
     * The "actionid" extra chooses the first page, and setup() runs the activity to resumed.
     */
    private static PhoneAccountActivity open(int actionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", actionId);
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    private interface Check {
        boolean done();
    }

    /**
     * Polls at most 2000 times, sleeping 10 ms each time, so it waits about 20 seconds plus idle
     * time. Idling the main looper lets posted callbacks from network answers run. On timeout it
     * returns silently, and the assertion after each call reports the failure.
     */
    private static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 2000 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A user of the phone that signed in once by SMS and set a password, then logged out. */
    private static String registerWithPassword(String phone, String pwd) throws InterruptedException {
        // TestPassport.signIn leaves the user signed in, which is the session setPwd2 runs under.
        String uid = TestPassport.signIn(backend, phone);
        final AtomicReference<String> step = new AtomicReference<>();
        LoginRegisterManager.getInstance().setPwd2(pwd, false, result(step));
        await(() -> step.get() != null);
        assertEquals("ok", step.get());
        // The user now has a password but no session, so the password pages start signed out.
        PassportFacade.logout();
        return uid;
    }

    @Test
    public void passwordPageRefusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        String uid = registerWithPassword("13800139001", "secret123");
        PhoneAccountActivity activity = open(24);
        settle();
        View page = activity.getCurrentPage().getView();
        EditText phone = page.findViewById(R.id.et_phone);
        EditText pwd = page.findViewById(R.id.et_pwd);
        TextView login = page.findViewById(R.id.tv_login);
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        // The box is clicked only when unchecked, because a click toggles it.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        // Ten digits are one short of a mainland mobile number, so the button stays off even with
        // a password typed.
        phone.setText("1380013900");
        pwd.setText("secret123");
        assertFalse("a 10-digit mainland number keeps the button off", login.isEnabled());
        phone.setText("13800139001");
        pwd.setText("secret124");
        assertTrue(login.isEnabled());
        login.performClick();
        // The button comes back on once the request has been answered, so this wait ends after the
        // wrong password has been handled.
        await(() -> login.isEnabled());
        assertFalse(PassportFacade.isLoggedIn());
        assertEquals("account or password wrong", ShadowToast.getTextOfLatestToast());
        pwd.setText("secret123");
        login.performClick();
        await(PassportFacade::isLoggedIn);
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }

    /** The user taps login and leaves the page before the answer: the answer still signs in. */
    @Test
    public void passwordLoginAnsweredAfterThePageClosedSignsIn() throws Exception {
        String uid = registerWithPassword("13800139006", "secret321");
        // The controller is kept, unlike in open(), so the activity can be torn down after the
        // tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 24);
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        settle();
        View page = controller.get().getCurrentPage().getView();
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        ((EditText) page.findViewById(R.id.et_phone)).setText("13800139006");
        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret321");
        page.findViewById(R.id.tv_login).performClick();
        // Destroys the activity while the login request is still pending. The answer must still
        // sign in and show the toast with no page alive.
        controller.pause().stop().destroy();
        await(() -> "Login success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    @Test
    public void litePasswordPageSignsInWithTheTypedPassword() throws Exception {
        String uid = registerWithPassword("13800139002", "secret456");
        Application app = RuntimeEnvironment.getApplication();
        // start only records the intent on the shadow application. Building from
        // getNextStartedActivity creates the activity it asked for.
        LiteAccountActivity.start(app, 24);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        // The lite page is the activity's first fragment.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        EditText phone = page.findViewById(R.id.et_phone);
        EditText pwd = page.findViewById(R.id.et_pwd);
        TextView login = page.findViewById(R.id.tv_login);
        phone.setText("13800139002");
        pwd.setText("");
        // An empty password keeps the button off even with a full phone number.
        assertFalse("an empty password keeps the button off", login.isEnabled());
        pwd.setText("secret456");
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        login.performClick();
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }

    /**
     * A China Mobile SIM carrying the phone's number, one-key login switched on by the passport's
     * switch answer (read by the SDK's own parser), and the app's China Mobile keys.
     */
    private static void chinaMobileSim(Application app, String number) throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM reports the given number and an operator code. The one-key app id and key are
        // set on PassportConfig.
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimOperator("46000");
        PassportConfig.getInstance().cmccAppId = "300011";
        PassportConfig.getInstance().cmccAppKey = "cmcc-key";
        // Passes the switch answer through SwitchConfigParser, so the SDK's own parsing turns on
        // one-key login.
        SwitchConfigParser.applyLoginConfig(app, new JSONObject().put("mobile_login", "1").put("mobile_carrier", 1));
    }

    @Test
    public void oneKeyPageSignsInTheSimsNumber() throws Exception {
        String uid = registerWithPassword("13800139003", "secret789");
        Application app = RuntimeEnvironment.getApplication();
        chinaMobileSim(app, "+8613800139003");
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The one-key fragment appears after an asynchronous step, so the test waits for its tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI") != null);
        View page = activity.getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI").getView();
        // The country code is split off and four middle digits are masked: +8613800139003 becomes
        // +86 138****9003.
        assertEquals("+86 138****9003", ((TextView) page.findViewById(R.id.tv_relogin_name)).getText().toString());
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        // The box is unchecked on purpose, to show that a submit without agreement does not sign
        // in.
        if (agree.isChecked()) {
            agree.performClick();
        }
        page.findViewById(R.id.tv_submit).performClick();
        settle();
        assertFalse("no login before the protocol is agreed", PassportFacade.isLoggedIn());
        agree.performClick();
        page.findViewById(R.id.tv_submit).performClick();
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }

    /**
     * Fingerprint setup after the SMS check (what the code page's action 13 runs with the code sent
     * to the signed-in user's phone): the sensor must confirm the finger; a finger it refuses sets
     * nothing up.
     */
    @Test
    public void switchAnswerKeepsTheFingerCheckTime() throws Exception {
        // Stores a finger check time of 5, then applies a switch answer with no finger time key.
        // The stored value must survive.
        PassportPrefs.setCheckFingerTime(5L);
        SwitchConfigParser.applyLoginConfig(RuntimeEnvironment.getApplication(), new JSONObject().put("h5_delete_account_enable", "1"));
        assertEquals(5L, PassportPrefs.getCheckFingerTime());
    }

    @Test
    public void fingerSetupRegistersOnlyAFingerTheSensorConfirms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow sensor reports hardware present and one enrolled fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        final AtomicReference<String> broadcast = new AtomicReference<>();
        // The setup outcome arrives by local broadcast; the receiver keeps the last result string.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.set(intent.getStringExtra("KEY_FINGER_RESULT"));
            }
        }, new IntentFilter("IPassport.BroadCast.Finger.Register"));
        LiteAccountActivity.start(app, 24);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        // The user signs in after the host activity is built. Each sendCode below sends a fresh
        // code to that phone, so the second attempt does not reuse the first code.
        TestPassport.signIn(backend, "13800139005");

        FingerLoginHelper.setupFingerLogin(activity, TestPassport.sendCode(backend, "13800139005"), null, null);
        settle();
        // A refused finger shows the failure toast and leaves finger login unmatched.
        sensor.authenticationFails();
        settle();
        assertEquals(app.getString(R.string.psdk_finger_set_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(FingerLoginHelper.matchFingerLogin(app));

        FingerLoginHelper.setupFingerLogin(activity, TestPassport.sendCode(backend, "13800139005"), null, null);
        settle();
        sensor.authenticationSucceeds();
        settle();
        assertEquals("FINGER_SET_RESULT_SUCCESS", broadcast.get());
        assertTrue(FingerLoginHelper.matchFingerLogin(app));
    }

    /** The QR login's requests: the screen's code is refused until a signed-in phone confirms it. */
    @Test
    public void qrCodeSignsInTheUserWhosePhoneConfirmedIt() throws Exception {
        final AtomicReference<Object> answer = new AtomicReference<>();
        ResponseCallback<String> toAnswer = new ResponseCallback<String>() {
            // Successes are prefixed with "ok ", which substring(3) strips later. Failures store
            // the error object itself.
            public void onSuccess2(String data) { answer.set("ok " + data); }
            public void onFailure(Object error) { answer.set(error); }
        };
        LoginApi.requestQrToken("0", "", "", toAnswer);
        await(() -> answer.get() != null);
        // getAndSet clears the answer, so the next await waits for a new one.
        String token = ((String) answer.getAndSet(null)).substring(3);
        LoginApi.pollQrStatus(token, toAnswer);
        await(() -> answer.get() != null);
        // Polling a code that no phone has confirmed returns this error code.
        assertEquals("P01007", answer.getAndSet(null));

        String uid = registerWithPassword("13800139004", "secret000");
        final AtomicReference<String> step = new AtomicReference<>();
        PassportApi.loginWithPassword("13800139004", "secret000", "86", "", "", "", null);
        await(PassportFacade::isLoggedIn);
        // confirmLogin runs while the phone's password session is active.
        AccountApi.confirmLogin(token, new AuthCallback() {
            public void onSuccess() { step.set("ok"); }
            public void onFailed(String code, String msg) { step.set(code); }
            public void onNetworkError() { step.set("network"); }
        });
        await(() -> step.get() != null);
        assertEquals("ok", step.get());
        // Logging out before the poll shows that the later sign-in comes from the confirmed code.
        PassportFacade.logout();

        LoginApi.pollQrStatus(token, toAnswer);
        await(() -> answer.get() != null);
        // After confirmation the poll succeeds, and its data is the auth cookie.
        String authCookie = ((String) answer.get()).substring(3);
        // The step reference is reused, so it is reset before the next wait.
        step.set(null);
        PassportFacade.requestWithFlag(authCookie, true, "pqr", result(step));
        await(() -> step.get() != null);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }

    @Test
    public void pageEngineShowsPagesAndGoesBack() throws Exception {
        PhoneAccountActivity activity = open(10);
        settle();
        assertTrue(activity.getCurrentPage() instanceof LoginBySMSUI);
        activity.showPage(AccountPageType.LOGIN_PHONE.ordinal());
        settle();
        assertTrue(activity.getCurrentPage() instanceof LoginByPhoneUI);
        // Back returns to the SMS page, so the engine keeps the earlier page on a stack.
        activity.handleBackKey();
        settle();
        assertTrue(activity.getCurrentPage() instanceof LoginBySMSUI);
    }
}
