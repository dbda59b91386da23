/*
 * Exercises the account UI hooks that PassportInit installs, through real activities under
 * Robolectric. Each test either starts an activity through a public entry point and then builds
 * the intent the program started, or builds PhoneAccountActivity directly from a deep link or
 * extras intent. It then checks what the page shows or which activity it hands on to. Signed-in
 * cases first sign a user in against the backend from PassportTestBase.
 */
package app.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.login.LoginCall;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pexui.mdevice.PhoneUnderLoginUI;
import com.iqiyi.psdk.base.PassportFacade;

import account.ui.helper.PbUiHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The account UI as the passport start installs it (PassportInit, as MainApplication.initSdks
 * calls it): the half-screen login popup gets its pages from PassportLoginUIImpl, and the account
 * center gets its page registry and deep links from LoginInterflowHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUiTest extends PassportTestBase {
    /**
     * The same application object is used for starting activities and for reading back what was
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the program started last (the activity a call opened), built and shown. */
    private <A extends android.app.Activity> A startNext(Class<A> type) {
        // This consumes the oldest started intent that has not yet been read, and fails if none is
        // left or if the activity class is different.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so its extras and action id reach it
        // exactly as the caller set them. Idling afterwards lets posted fragment transactions
        // finish before the page is inspected.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loginPopupOpensTheSmsPageThroughTheInstalledHooks() {
        // QYPassport.launchLogin's call.
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity popup = startNext(LiteAccountActivity.class);
        // The SMS login page is looked up by the fragment tag under which the popup added it.
        assertTrue(popup.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") instanceof LiteSmsLoginUI);
    }

    @Test
    public void accountCenterShowsTheAccountPageTheHandlerRegistered() throws Exception {
        // The account centre's default page is the signed-in page, so a user must be signed in
        // before it opens.
        TestPassport.signIn(backend, "13900010001");
        PbUiHelper.startAccountActivityDefault(app, -2);
        PhoneAccountActivity center = startNext(PhoneAccountActivity.class);
        assertTrue(center.getCurrentPage() instanceof PhoneUnderLoginUI);
    }

    @Test
    public void webLoginLinkAsksTheSignedInUserToConfirmOnThePhone() throws Exception {
        TestPassport.signIn(backend, "13900010002");
        // The callback URL in the link is percent-encoded. The test expects the account centre to
        // decode it into call.target.
        Intent link = new Intent(app, PhoneAccountActivity.class)
                .setData(Uri.parse("app://passport/login?cburl=https%3A%2F%2Fm.video.example%2Fhome"));
        PhoneAccountActivity center = Robolectric.buildActivity(PhoneAccountActivity.class, link).setup().get();
        // The confirmation page is started for a result from the account centre itself, so it is
        // read from the activity's shadow rather than the application's.
        Intent confirm = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(AuthorizationActivity.class.getName(), confirm.getComponent().getClassName());
        LoginCall call = confirm.getParcelableExtra("INTENT_LOGINCALL");
        // loginType is 1 for a web login link and 3 for a sibling app's request in the test below.
        assertEquals(1, call.loginType);
        assertEquals("https://m.video.example/home", call.target);
    }

    @Test
    public void changePhoneInspectionGetsThePhoneOfTheSignedInUser() throws Exception {
        TestPassport.signIn(backend, "13900010004");
        // Action id 43 opens the change-phone inspection. Its page data is expected to be a Bundle
        // whose phoneNumber matches the signed-in user's.
        Intent open = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 43);
        PhoneAccountActivity center = Robolectric.buildActivity(PhoneAccountActivity.class, open).setup().get();
        String phone = PassportFacade.getCurrentUser().getLoginResponse().phoneNumber;
        assertNotNull(phone);
        assertEquals(phone, ((Bundle) center.getPageData()).getString("phoneNumber"));
    }

    @Test
    public void siblingAppRequestOpensItsAuthorizationForTheSignedInUser() throws Exception {
        TestPassport.signIn(backend, "13900010003");
        // What InterflowTransferActivity forwards from a trusted sibling app.
        Intent request = new Intent(app, PhoneAccountActivity.class).putExtra("KEY_FROM_AUTHOR_PAGE", true)
                .putExtra("EXTRA_INTERFLOW_PARAM", "com.sibling.app").putExtra("EXTRA_INTERFLOW_EXTRA_PARAM", "SIGN-1");
        PhoneAccountActivity center = Robolectric.buildActivity(PhoneAccountActivity.class, request).setup().get();
        // Unlike the web link case, this start is read from the application's shadow, with no
        // result requested.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), auth.getComponent().getClassName());
        LoginCall call = auth.getParcelableExtra("INTENT_LOGINCALL");
        assertEquals(3, call.loginType);
        // The sibling app's package name arrives as the call's sessionKey, and the extra parameter
        // arrives as its sourceKey.
        assertEquals("com.sibling.app", call.sessionKey);
        assertEquals("SIGN-1", call.sourceKey);
        // The account centre finishes itself once it has handed the request on.
        assertTrue(center.isFinishing());
    }
}
