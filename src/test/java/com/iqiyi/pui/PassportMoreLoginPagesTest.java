/*
 * Covers three more login routes in Robolectric against the local backend. Each test builds its
 * user through TestPassport or the backend helpers before opening pages. Full-page screens are
 * found with TestPassport.pageOf, lite screens by fragment tag, and asynchronous steps are waited
 * on with AccountTestSdk.await. The new-device test plays the H5 page's part itself: it posts the
 * form over HTTP, then hands the answer to the page's JavaScript bridge by reflection.
 */
package com.iqiyi.pui;

import static com.calrovel.android.vrapp.testing.TestPassport.pageOf;
import static com.calrovel.android.vrapp.testing.TestPassport.typeCode;
import static com.calrovel.android.vrapp.testing.TestPassport.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.login.LoginByResmsUI;
import com.iqiyi.pui.modifypwd.ModifyPwdApplyUI;
import com.iqiyi.pui.verify.PhoneVerifyDeviceH5UI;
import com.iqiyi.pui.verify.PhoneVerifyEmailCodeUI;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * More passport login pages as the app reaches them, against the passport backend stand-in on
 * 127.0.0.1: the lite popup's e-mail password page, the full page's re-login with the last phone,
 * and the new-device check's H5 page.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportMoreLoginPagesTest extends PassportTestBase {
    /**
     * Runs before each test, so Fresco is started before any page is built.
     */
    @Before
    public void startFresco() {
        FrescoStart.ensure(RuntimeEnvironment.getApplication());
    }

    private static PhoneAccountActivity open(Intent intent) {
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    private static PhoneAccountActivity open(int actionId) {
        // The "actionid" extra chooses the first page. The re-login test uses the intent overload
        // without it.
        return open(new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", actionId));
    }

    private static void agree(View page) {
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        // Clicks only an unchecked box, because a click toggles it.
        if (!agree.isChecked()) {
            agree.performClick();
        }
    }

    private static LiteAccountActivity openLite(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, actionId);
        return Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * A user who signed up with a mail address sets a password the app's way (the account page's
     * password change: the mail-code check, then the new password); signed out, the lite popup's
     * mail icon opens the e-mail password page, which refuses a wrong password and signs the user
     * in with the right one.
     */
    @Test
    public void liteEmailPasswordPageSignsInTheMailUserWithItsPassword() throws Exception {
        String email = "reader301@mail.example";
        AtomicReference<String> step = new AtomicReference<>();
        // All three callbacks set step, so the wait ends on any outcome.
        PassportFacade.loginByAccount(backend.mailUser(email), new LoginCallback() {
            public void onSuccess() { step.set("ok"); }
            public void onFailure(String code, String msg) { step.set(code); }
            public void onNetworkError() { step.set("network"); }
        });
        await(() -> step.get() != null);
        assertEquals("ok", step.get());
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();

        // Action 15 opens the safety page, whose first button leads to the mail-code check.
        PhoneAccountActivity account = open(15);
        TextView verify = pageOf(account, PhoneSafetyInspectionUI.class).findViewById(R.id.tv_inspect_btn1);
        // The click waits until the button's listener has been attached asynchronously.
        await(verify::hasOnClickListeners);
        verify.performClick();
        View codePage = pageOf(account, PhoneVerifyEmailCodeUI.class);
        // The backend keeps the last code sent to the mail, and that code is typed next.
        assertNotNull("the code went to the mail", backend.sentMail(email));
        typeCode(codePage, backend.sentMail(email));
        View applyPage = pageOf(account, ModifyPwdApplyUI.class);
        ((EditText) applyPage.findViewById(R.id.et_passwd)).setText("mailsecret3");
        ((EditText) applyPage.findViewById(R.id.et_passwd2)).setText("mailsecret3");
        applyPage.findViewById(R.id.tv_submit).performClick();
        await(account::isFinishing);
        assertTrue(account.isFinishing());
        signOut();

        LiteAccountActivity activity = openLite(1);
        LiteOwvView otherWays = activity.findViewById(R.id.other_lite_way_view);
        TestPassport.pauseBeforeTap();
        // Calls the handler for the mail item directly, which brings up the e-mail password
        // fragment.
        otherWays.onItemClick("PSDK_EMAIL");
        // Waits for both the fragment and its view, since the fragment exists before its view
        // does.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiteEmailPwdLoginUI") != null
                && activity.getSupportFragmentManager().findFragmentByTag("LiteEmailPwdLoginUI").getView() != null);
        View page = activity.getSupportFragmentManager().findFragmentByTag("LiteEmailPwdLoginUI").getView();
        ((EditText) page.findViewById(R.id.et_phone)).setText(email);
        EditText password = page.findViewById(R.id.et_pwd);
        password.setText("mailsecret4");
        ((CheckBox) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        TextView login = page.findViewById(R.id.tv_login);
        // Records the dialog showing before the tap, so only a new dialog counts as the refusal.
        Dialog before = ShadowDialog.getLatestDialog();
        login.performClick();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("a wrong password is refused", ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PassportFacade.isLoggedIn());
        ShadowDialog.getLatestDialog().dismiss();

        password.setText("mailsecret3");
        login.performClick();
        await(PassportFacade::isLoggedIn);
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /**
     * After an SMS login and a logout, the full login page (no action asked for) offers the last
     * phone again: masked, it gets the code, which signs its user in again.
     */
    @Test
    public void reSmsPageSignsTheLastPhoneInAgain() throws Exception {
        String phone = "13800139301";
        String uid = TestPassport.liteSmsLogin(backend, phone);
        PassportFacade.logout();
        // The logout saves the last uid to shared preferences asynchronously. The page is opened
        // only after that value is stored.
        await(() -> uid.equals(SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences")));

        // Without an actionid extra, the activity opens its default page, which here offers the
        // last phone.
        PhoneAccountActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class));
        View page = pageOf(activity, LoginByResmsUI.class);
        // Keeps the first three and last four digits: 13800139301 becomes +86 138****9301.
        assertEquals("+86 138****9301", ((TextView) page.findViewById(R.id.tv_relogin_name)).getText().toString());
        agree(page);
        page.findViewById(R.id.tv_submit).performClick();
        // Waits until the backend holds a code for this phone before the code page is filled.
        await(() -> backend.sentCode("86", phone) != null);
        View codePage = pageOf(activity, PhoneVerifySmsCodeUI.class);
        typeCode(codePage, backend.sentCode("86", phone));
        await(PassportFacade::isLoggedIn);
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /**
     * The new-device check's H5 page (action 29, what a sign-in's second-verify answer opens): the
     * passport's page is loaded; what it hands the app's bridge once the phone's code checked out
     * signs the phone's user in and closes the page with result 1000.
     */
    @Test
    public void newDeviceH5PageSignsInWithWhatItsBridgeIsHanded() throws Exception {
        String phone = "13800139302";
        String uid = TestPassport.liteSmsLogin(backend, phone);
        signOut();

        PhoneAccountActivity activity = open(29);
        View page = pageOf(activity, PhoneVerifyDeviceH5UI.class);
        assertEquals(PassportConfig.getNewDeviceUrl(), shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
        // The loaded URL must point at the local backend, taken from the passport.base.url system
        // property.
        assertTrue(PassportConfig.getNewDeviceUrl().startsWith(System.getProperty("passport.base.url")));

        // The H5 page, as its user uses it: a code to the phone, then the new-device check with it.
        String answer = post("/apis/reglogin/verify_new_device.action",
                "area_code=86&cellphoneNumber=" + phone + "&authCode=" + TestPassport.sendCode(backend, phone));
        // The page registers a JavaScript interface named "newDevice". Its bindResult is called by
        // reflection, with success true and the backend's answer, as the H5 page would call it.
        Object bridge = shadowOf((android.webkit.WebView) page).getJavascriptInterface("newDevice");
        ReflectionHelpers.callInstanceMethod(bridge, "bindResult",
                ReflectionHelpers.ClassParameter.from(boolean.class, true),
                ReflectionHelpers.ClassParameter.from(String.class, answer));
        await(PassportFacade::isLoggedIn);
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // After the login the page closes with result code 1000.
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("passport.base.url") + path).openConnection();
        // setDoOutput makes the request a POST carrying the form as its body.
        http.setDoOutput(true);
        // Closing the stream completes the request body before the answer is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole answer as UTF-8. HttpURLConnection throws from getInputStream on a
        // status of 400 or more, so an error answer fails the test.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
