/*
 * Plays both sides of a QR login against the loopback servers. A ResponseCallback stands in for
 * the screen: it asks LoginApi for a QR token and later polls that token's status. The phone side
 * signs in and opens PhoneAccountActivity with a scanner route, and the account page hands the
 * token on to AuthorizationActivity. Every answer lands in one AtomicReference, and each step
 * awaits it and then clears it, so each await sees only the next answer. After the phone confirms,
 * the last poll's data signs the same user in through loginByAccount.
 */
package org.velreren.android.video.ui.account.interflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.exui.R;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * A login code shown on another screen, scanned by the signed-in app: the scanner's route
 * (biz_sub_id 69) opens the account page, which hands the code to the authorization page; the page
 * asks for the screen's device (the screen then reads "scanned"), and its confirm signs the phone's
 * user in on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void scannedCodeConfirmedOnThePhoneSignsItsUserInOnTheScreen() throws Exception {
        Application app = AccountTestSdk.startSdk();
        FrescoStart.ensure(app);
        final AtomicReference<Object> screen = new AtomicReference<>();
        // Success is stored with an "ok " prefix so it can be told apart from a failure object;
        // substring(3) later strips those three characters.
        ResponseCallback<String> toScreen = new ResponseCallback<String>() {
            public void onSuccess2(String data) { screen.set("ok " + data); }
            public void onFailure(Object error) { screen.set(error); }
        };
        LoginApi.requestQrToken("0", "", "", toScreen);
        assertTrue(AccountTestSdk.await(() -> screen.get() != null));
        String token = ((String) screen.getAndSet(null)).substring(3);

        AccountTestSdk.signIn("13900139011");
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        // The inner biz_params is a JSON string rather than a nested object, and biz_sub_id is the
        // string "69". This is the shape the account page reads from its "reg_key" extra.
        JSONObject route = new JSONObject().put("biz_params", new JSONObject().put("biz_sub_id", "69")
                .put("biz_params", new JSONObject().put("token", token).toString()));
        // Setup alone makes the account page start the authorization page with the token. The next
        // started intent is that start.
        Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("reg_key", route.toString())).setup();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), asked.getComponent().getClassName());
        final AuthorizationActivity page = Robolectric.buildActivity(AuthorizationActivity.class, asked).setup().get();

        // Polled once the authorization page is open. The answer "P01006" is taken as the screen's
        // code being read as scanned.
        LoginApi.pollQrStatus(token, toScreen);
        assertTrue(AccountTestSdk.await(() -> screen.get() != null));
        assertEquals("the screen reads its code scanned", "P01006", screen.getAndSet(null));

        // Confirm finishes the page asynchronously, so finishing is awaited before the success
        // toast is checked.
        page.findViewById(R.id.tv_authorization_ok).performClick();
        assertTrue(AccountTestSdk.await(page::isFinishing));
        assertEquals(app.getString(R.string.psdk_auth_ok), ShadowToast.getTextOfLatestToast());
        // The phone side logs out so that the login below can only come from the screen's token.
        PassportFacade.logout();

        // After confirm, the poll succeeds. The part after "ok " goes to loginByAccount, and the
        // resulting uid must equal the phone user's uid recorded earlier.
        LoginApi.pollQrStatus(token, toScreen);
        assertTrue(AccountTestSdk.await(() -> screen.get() != null));
        final AtomicReference<String> login = new AtomicReference<>();
        PassportFacade.loginByAccount(((String) screen.get()).substring(3), new LoginCallback() {
            public void onSuccess() { login.set("ok"); }
            public void onFailure(String code, String msg) { login.set(code); }
            public void onNetworkError() { login.set("network"); }
        });
        assertTrue(AccountTestSdk.await(() -> login.get() != null));
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }
}
