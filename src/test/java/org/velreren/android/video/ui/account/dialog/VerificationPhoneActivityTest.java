/*
 * Opens VerificationPhoneActivity the way PassportHelper.startVerificationPhoneActivity starts it,
 * where the first argument selects what the page shows. In the tests, 2 gives the law-verification
 * prompt and 3 the frequent-operation notice, while 0 and 1 show and hide a loading state. Each
 * start is read from the application shadow. It is then either built into a new activity or
 * delivered to the running one through newIntent. The loopback servers are started once for the
 * class, and each test starts the SDK itself.
 */
package org.velreren.android.video.ui.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.dialog.CommonAlertDialog;

/**
 * The phone-verification prompt that the SDK raises after a login the law asks to verify
 * (PassportHelper.startVerificationPhoneActivity): confirming opens the account page on its
 * verify-phone action (16); the frequent-operation notice has one button, and closing it ends the
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationPhoneActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void promptLeadsToPhoneVerificationAndNoticeClosesThePage() throws Exception {
        Application app = AccountTestSdk.startSdk();
        PassportHelper.startVerificationPhoneActivity(2, null);
        // setup() brings the page up, and its dialog becomes the latest one ShadowDialog reports.
        VerificationPhoneActivity prompt = Robolectric.buildActivity(VerificationPhoneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.psdk_verify_phone_by_law), dialog.getMessageView().getText().toString());
        // The account page is started from work posted to the main looper, so the looper is idled
        // before the started intent is read; actionid 16 is the verify-phone action.
        dialog.getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent account = shadowOf(app).getNextStartedActivity();
        assertEquals("org.velreren.android.video.ui.account.PhoneAccountActivity", account.getComponent().getClassName());
        assertEquals(16, account.getIntExtra("actionid", -1));
        assertTrue("closing the prompt ends the page", prompt.isFinishing());

        // Mode 3 shows a one-button tip. Its confirm closes the tip, and the page ends once the
        // looper runs.
        PassportHelper.startVerificationPhoneActivity(3, null);
        VerificationPhoneActivity notice = Robolectric.buildActivity(VerificationPhoneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CommonAlertDialog tip = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.psdk_frequent_operation_try_later), tip.getMessageView().getText().toString());
        tip.getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void loadingShownAgainAfterAHideEndsThePageOnBack() throws Exception {
        Application app = AccountTestSdk.startSdk();
        // The sequence matters. Mode 0 creates the page, mode 1 arrives as a new intent and hides
        // the loading, and the idle lets that hide run. Mode 0 then shows the loading again on the
        // same activity.
        PassportHelper.startVerificationPhoneActivity(0, null);
        ActivityController<VerificationPhoneActivity> page = Robolectric.buildActivity(VerificationPhoneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        PassportHelper.startVerificationPhoneActivity(1, null);
        page.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        PassportHelper.startVerificationPhoneActivity(0, null);
        page.newIntent(shadowOf(app).getNextStartedActivity());

        // Back is pressed on the re-shown loading dialog. It must still end the page, which checks
        // that showing it a second time keeps its back handling.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.get().isFinishing());
    }
}
