/*
 * Starts the SDK against loopback servers shared by the class and signs a phone number in. It then
 * opens the account activity twice through PbUiHelper, each time building PhoneAccountActivity
 * from the intent Robolectric recorded. It logs out at the end so the signed-in state does not
 * carry into later tests.
 */
package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.ui.helper.PbUiHelper;

/**
 * The account center as PbUiHelper opens it by class name: for a signed-in user action -2 shows
 * the account home page, and the login action (1) only says the user is already signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void accountHomeForASignedInUserAndLoginActionOnlyTellsSo() throws Exception {
        Application app = AccountTestSdk.startSdk();
        // The returned cookie is not checked; the login state below is.
        AccountTestSdk.signIn("13700137001");
        assertTrue(PassportFacade.isLoggedIn());

        PbUiHelper.startAccountActivityDefault(app, -2);
        PhoneAccountActivity home = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Page ids are compared as AccountPageType ordinals.
        assertEquals(AccountPageType.UNDERLOGIN.ordinal(), home.getCurrentPageId());

        PbUiHelper.startAccountActivityDefault(app, 1);
        PhoneAccountActivity login = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The toast text comes from the SDK's string resource, and the activity closes itself
        // without showing a login page.
        assertEquals(app.getString(R.string.psdk_phone_my_account_has_login), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        PassportFacade.logout();
    }
}
