/*
 * Robolectric tests that drive the app's passport pages against a backend answering on the
 * loopback address, reached through the `backend` field and the sign-in helpers of
 * `PassportTestBase` and `TestPassport`. Each test opens a page the way the app does: either
 * `PhoneAccountActivity` with an action id through `open`, or the web activity the helper starts.
 * `pageOf` waits until that page is showing. The test then plays the web view's redirects and
 * bridge calls by hand, and checks the signed-in user through `uid` or the login response.
 * `h5Post` plays what an H5 page sends to the backend, and the `@After` method signs out
 * repeatedly so no session carries into the next test.
 */
package com.iqiyi.passportsdk.thirdparty;

import static com.calrovel.android.vrapp.testing.TestPassport.result;
import static com.calrovel.android.vrapp.testing.TestPassport.sendCode;
import static com.calrovel.android.vrapp.testing.TestPassport.session;
import static com.calrovel.android.vrapp.testing.TestPassport.settle;
import static com.calrovel.android.vrapp.testing.TestPassport.signIn;
import static com.calrovel.android.vrapp.testing.TestPassport.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.passportsdk.thirdparty.parser.SnsLoginParser;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.crypto.CipherHelper;
import com.iqiyi.psdk.base.crypto.CryptoUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.pui.base.PUIPage;
import com.iqiyi.pui.login.LoginByPhoneUI;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.register.BindPhoneH5UI;
import com.iqiyi.pui.sns.PhoneSNSLogin;
import com.iqiyi.pui.verification.VerificationPhoneEntranceUI;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

import psdk.view.PVCE;

/**
 * After the SDK start, against the passport backend stand-in on 127.0.0.1: a social login in the
 * web view whose callback reaches the backend, the phone binding it asks for, the SMS check a
 * multi-account switch asks for (verify login), and the bridges of the bind-phone and account H5
 * pages, each opened the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginAndBindTest extends PassportTestBase {
    @Before
    public void startFresco() {
        // The SMS check's dialog shows a drawee.
        FrescoStart.ensure(RuntimeEnvironment.getApplication());
    }

    /**
     * No user is left signed in for the next test (its session is this backend's): a page's late
     * answer (a profile reload) may sign the user in again after a logout; the base class signs
     * out once more.
     */
    @After
    public void signOutSettled() throws InterruptedException {
        // Each `settle` lets pending work finish. If that work signs the user in again after one
        // `signOut`, the next of the three rounds signs them out once more.
        for (int i = 0; i < 3; i++) {
            signOut();
            settle();
        }
    }

    /**
     * The "actionid" extra picks the first page the activity shows: 6 for social login, 8 for the
     * bind-phone H5 page, 24 for phone login. `setup()` runs the activity up to resumed, so the
     * page is attached before it is returned.
     */
    private static PhoneAccountActivity open(int actionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", actionId);
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    /**
     * `await` returns rather than throws here, so the `assertTrue` after it is what fails the
     * test. Its message names the page actually showing and the latest toast.
     */
    private static View pageOf(PhoneAccountActivity activity, Class<? extends PUIPage> type) throws Exception {
        await(() -> type.isInstance(activity.getCurrentPage()) && activity.getCurrentPage().getView() != null);
        assertTrue("on " + type.getSimpleName() + ", not " + activity.getCurrentPage() + " " + ShadowToast.getTextOfLatestToast(),
                type.isInstance(activity.getCurrentPage()));
        return activity.getCurrentPage().getView();
    }

    /**
     * Returns null when nobody is signed in, so the lambdas given to `await` can compare it
     * without a null check by putting the known uid on the left.
     */
    private static String uid() {
        return PassportFacade.isLoggedIn() ? PassportFacade.getCurrentUser().getLoginResponse().getUid() : null;
    }

    /** The social login page of the Baidu way (action 6) and the sign-in service sending the user back. */
    private static PhoneAccountActivity socialLogin(String callbackUrl) throws Exception {
        PhoneAccountActivity activity = open(6);
        ThirdpartyWebView web = pageOf(activity, PhoneSNSLogin.class).findViewById(R.id.thirdpartyWebView);
        // The social page must have loaded the third-party mobile login URL for type 1 before the
        // callback is played.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/apis/thirdparty/mobile_login.action?isapp=1&type=1"));
        // Calling the client directly plays the redirect back from the sign-in service. A true
        // result means the client took over the callback URL instead of letting the web view load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callbackUrl));
        return activity;
    }

    @Test
    public void socialLoginAsksForAPhoneAndThenSignsInTheAccountItIsBoundTo() throws Exception {
        // The same callback, and so the same social user code, is played again in the second round
        // below. That is why it can reach the account bound in between.
        String callback = "https://passport.sso.example/apis/thirdparty/callback.action?type=1&code=bd-user-201";
        PhoneAccountActivity first = socialLogin(callback);
        // The social user has no phone yet, so the flow stops at the phone entrance page with
        // nobody signed in.
        pageOf(first, VerificationPhoneEntranceUI.class);
        assertFalse(PassportFacade.isLoggedIn());

        // The binding the phone page sends (as the SMS verify page calls it), with a code sent to
        // the phone: the token the social login left names the account.
        String phone = "13800138201";
        // The wrong code differs from whatever was sent: "111111" if the sent code is "000000",
        // otherwise "000000". The refusal therefore never depends on the backend's choice.
        String wrong = sendCode(backend, phone).equals("000000") ? "111111" : "000000";
        AtomicReference<String> refused = new AtomicReference<>();
        // The first attempt must come back as the backend's wrong-code answer.
        // `LoopbackServers.await` waits until the callback has filled the reference.
        LoginRegisterManager.getInstance().bindPhoneNumber2(false, "86", phone, wrong, "", result(refused));
        assertEquals(PassportBackend.WRONG_CODE, LoopbackServers.await(refused));
        AtomicReference<String> bound = new AtomicReference<>();
        // Uses the code the backend recorded for area 86 and this phone. A successful bind also
        // signs the account in, which `uid()` checks next.
        LoginRegisterManager.getInstance().bindPhoneNumber2(false, "86", phone, backend.sentCode("86", phone), "", result(bound));
        assertEquals("ok", LoopbackServers.await(bound));
        String uid = uid();
        assertNotNull(uid);
        // The login response keeps the phone masked: 13800138201 becomes 138****8201, with the
        // first three and last four digits kept.
        assertEquals("138****8201", PassportFacade.getCurrentUser().getLoginResponse().phoneNumber);
        // Signing out makes the second round start with nobody signed in, so any sign-in seen
        // afterwards comes from the social login itself.
        signOut();

        PhoneAccountActivity again = socialLogin(callback);
        // This time the callback signs straight into the bound account, with no phone page in
        // between.
        await(() -> uid.equals(uid()));
        assertEquals(uid, uid());
        assertFalse(again.getCurrentPage() instanceof VerificationPhoneEntranceUI);
    }

    @Test
    public void socialLoginThatAsksForRegistrationLeavesTheTokenTheRegistrationSends() {
        // A P01118 answer carries a token in `data`, and the parser must leave it as the login
        // token for the registration to send.
        new SnsLoginParser().parseSnsLogin("{\"code\":\"P01118\",\"data\":{\"token\":\"reg-201\"}}");
        assertEquals("reg-201", LoginManager.getInstance().getLoginToken());
    }

    @Test
    public void switchThatAsksForAnSmsCheckSignsInWithTheCodeSentToThePhone() throws Exception {
        String phone = "13800138202";
        // `signIn` returns the uid of the account it signed in, kept as `first`.
        String first = signIn(backend, phone);
        AtomicReference<String> step = new AtomicReference<>();
        // Gives the first account a password so the phone-and-password login below can reach it.
        LoginRegisterManager.getInstance().setPwd2("secret202", false, result(step));
        assertEquals("ok", LoopbackServers.await(step));
        signOut();
        // The phone now maps to two accounts, so the login brings up the account chooser.
        // `smsBeforeSwitch` makes choosing the second account demand an SMS check.
        String second = backend.addSecondAccount("86", phone);
        backend.smsBeforeSwitch(second);

        PhoneAccountActivity activity = open(24);
        View page = pageOf(activity, LoginByPhoneUI.class);
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret202");
        // Clicked only when unchecked, since a click on a checked box would clear the agreement.
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        page.findViewById(R.id.tv_login).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);
        MultiAccountDialog chooser = (MultiAccountDialog) activity.getSupportFragmentManager().findFragmentByTag("multiAccount");
        ViewGroup rows = chooser.getDialog().findViewById(R.id.pl_multi_account);
        // Each chooser row carries an `AuthModels.AuthState` tag. Only the row named "user" plus
        // the second uid is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object state = rows.getChildAt(i).getTag();
            if (state instanceof AuthModels.AuthState && ((AuthModels.AuthState) state).name.equals("user" + second)) {
                rows.getChildAt(i).performClick();
            }
        }

        String tag = "MultiAccountSmsVerifyDialog-->";
        // Waits for both the SMS dialog and the code the backend sent, since the dialog can show
        // before the send finishes.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null && backend.sentCode("86", phone) != null);
        String code = backend.sentCode("86", phone);
        assertNotNull("the SMS check sent a code to the phone", code);
        // Until a code is accepted, the first account stays signed in.
        assertEquals(first, uid());
        PVCE input = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag))
                .requireDialog().findViewById(R.id.et_verify_code);
        // Setting the text alone, with no button pressed, is what submits the code here. A wrong
        // one only brings a toast.
        input.setText(code.equals("000000") ? "111111" : "000000");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("a wrong code keeps the account", first, uid());
        // The sent code switches the signed-in user to the second account.
        input.setText(code);
        await(() -> second.equals(uid()));
        assertEquals(second, uid());
    }

    @Test
    public void bindPhoneH5ReportsTheBoundPhoneBackThroughItsBridge() throws Exception {
        signIn(backend, "13800138203");
        // The authcookie is taken now so the bind request below can carry it the way the H5 page
        // would.
        String authCookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        PhoneAccountActivity activity = open(8);
        // The page's view is itself the `BindPhoneWebView`, hence the cast.
        BindPhoneWebView web = (BindPhoneWebView) pageOf(activity, BindPhoneH5UI.class);
        assertEquals(PassportUrls.getBaseUrl() + "/pages/secure/bind_phone.action", shadowOf(web).getLastLoadedUrl());

        // What the H5 page does with the backend: a code to the new phone, then the binding.
        String phone = "13800138204";
        // The new phone goes out as `CryptoUtils.encode` then `CipherHelper.encrypt`, URL-encoded
        // for the form body. `h5Post` fails the test unless the backend answers OK.
        h5Post("/apis/phone/secure_send_cellphone_authcode.action", "area_code=86&cellphoneNumber="
                + URLEncoder.encode(CipherHelper.encrypt(CryptoUtils.encode(phone)), "UTF-8"));
        String code = backend.sentCode("86", phone);
        // The bind request carries the phone plainly and the code through `CryptoUtils.encode`.
        // After this the backend holds the new phone, but the app's user is not yet refreshed.
        h5Post("/apis/phone/bind_phone.action", "area_code=86&cellphoneNumber=" + phone + "&authcookie=" + authCookie
                + "&authCode=" + URLEncoder.encode(CryptoUtils.encode(code), "UTF-8"));
        // Then it reports the result through its "bindPhone" bridge.
        Object bridge = shadowOf(web).getJavascriptInterface("bindPhone");
        // The bridge is reached by reflection, and `setAccessible` lets `invoke` work even when
        // the bridge's class is not public.
        Method bindResult = bridge.getClass().getMethod("bindResult", boolean.class, String.class);
        bindResult.setAccessible(true);
        // Reporting success with an empty message makes the app reload the user. The new masked
        // phone in the next `await` comes from that reload.
        bindResult.invoke(bridge, true, "");
        await(() -> "138****8204".equals(PassportFacade.getCurrentUser().getLoginResponse().phoneNumber));
        assertEquals("138****8204", PassportFacade.getCurrentUser().getLoginResponse().phoneNumber);
        assertEquals(activity.getString(R.string.psdk_phone_my_account_bind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneBridgeReportsNothingForAPageOutsideThePassport() throws Exception {
        signIn(backend, "13800138207");
        PhoneAccountActivity activity = open(8);
        BindPhoneWebView web = (BindPhoneWebView) pageOf(activity, BindPhoneH5UI.class);
        // Moves the web view to a host outside the passport before the bridge is called.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.other.example.org/story.html");
        Object bridge = shadowOf(web).getJavascriptInterface("bindPhone");
        bridge.getClass().getMethod("bindResult", boolean.class, String.class).invoke(bridge, true, "");
        // Runs posted main-looper work so any toast the call would cause has shown before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(activity.getString(R.string.psdk_phone_my_account_bind_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountH5SwitchesToTheAccountItHandsOverAndAnswersThePage() throws Exception {
        // `session` yields a second account's authcookie while `signIn` leaves the other account
        // signed in.
        String otherCookie = session(backend, "13800138206");
        signIn(backend, "13800138205");
        Application app = RuntimeEnvironment.getApplication();
        // Hosts ending in ".passport.example" are the ones allowed to use the bridge. The link
        // below is under it and the outside page in the next test is not.
        PassportPrefs.setWebViewUrlListWhite(".passport.example");
        PassportHelper.openModifyPhoneWebPage(app);
        // The helper only starts an intent, and the next started activity's intent builds the web
        // activity.
        PWebViewActivity page = Robolectric.buildActivity(PWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        JSSDKWebView web = page.findViewById(com.iqiyi.psdk.baseui.R.id.jssdkWebview);

        // A link in the page loads as it is.
        String link = "https://m.passport.example/m5/security/accounts.html";
        // A link under the allowed hosts is loaded unchanged, which the next line checks.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        // The page's account manager hands over another account's authcookie.
        Object bridge = shadowOf(web).getJavascriptInterface(JSSDKWebView.TAG);
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        // The request has the shape {"type": account manager, "request": {"authcookie": ...}}.
        invoke.invoke(bridge, new JSONObject().put("type", JSSDKWebView.JSBRIDGE_ACCOUNT_MANAGER)
                .put("request", new JSONObject().put("authcookie", otherCookie)).toString());
        // Waits for both the switch to the handed-over cookie and the answer evaluated back into
        // the page.
        await(() -> otherCookie.equals(PassportFacade.isLoggedIn() ? PassportFacade.getCurrentUser().getLoginResponse().cookieQencry : null)
                && shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals(otherCookie, PassportFacade.getCurrentUser().getLoginResponse().cookieQencry);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The answer is a call like fn("{...}"). The text between the first '(' and the last ')'
        // is read by `JSONTokener` as a quoted string, then parsed again as the reply object.
        JSONObject call = new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue());
        assertEquals(JSSDKWebView.JSBRIDGE_ACCOUNT_MANAGER, call.getString("type"));
        // A result of 1 tells the page the switch succeeded.
        assertEquals(1, call.getJSONObject("response").getInt("result"));
    }

    @Test
    public void accountH5BridgeAnswersNoPageOutsideTheTrustedHosts() throws Exception {
        signIn(backend, "13800138208");
        Application app = RuntimeEnvironment.getApplication();
        PassportPrefs.setWebViewUrlListWhite(".passport.example");
        PassportHelper.openModifyPhoneWebPage(app);
        PWebViewActivity page = Robolectric.buildActivity(PWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        JSSDKWebView web = page.findViewById(com.iqiyi.psdk.baseui.R.id.jssdkWebview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.other.example.org/story.html");
        Object bridge = shadowOf(web).getJavascriptInterface(JSSDKWebView.TAG);
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        // Init-page is sent from the outside host. The bridge must evaluate nothing back, which
        // the looper idle then the null check confirm.
        invoke.invoke(bridge, new JSONObject().put("type", JSSDKWebView.JSBRIDGE_INIT_PAGE).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * `setDoOutput(true)` turns the request into a POST of the form. The body read back is both
     * parsed for its "code" and used as the failure message.
     */
    private static void h5Post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PassportUrls.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(body, PassportBackend.OK, new JSONObject(body).getString("code"));
    }
}
