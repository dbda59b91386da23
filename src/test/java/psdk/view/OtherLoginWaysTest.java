/*
 * Drives the other-ways panel OWV inside PhoneAccountActivity, opened on its SMS login page,
 * against the test passport backend from PassportTestBase. Helpers open the activity, collect the
 * panel's tagged way icons from every ViewPager page, and pump the main looper until a condition
 * holds. Tests click the password way or feed the panel a third-party status code or error. They
 * then check the page shown, a "multiAccount" fragment, whether the activity finishes and its
 * result code, or the latest toast.
 */
package psdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.psdk.base.login.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/**
 * The other-login-ways panel (OWV) as the full-page SMS login shows it: the passport started the
 * app's way (PassportInit), the account page opened as PbUiHelper opens it, against the passport
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginWaysTest extends PassportTestBase {
    @Before
    public void smsSupported() {
        // Turns on SMS support in the shared session before each test; openSmsLogin then expects
        // the SMS page to be current.
        UserSession.getInstance().setSmsSupported(true);
    }

    private static PhoneAccountActivity openSmsLogin() {
        // The "actionid" extra of 1 is the one these tests use to land on the SMS login page,
        // which the assertion below confirms.
        Intent intent = new Intent().putExtra("actionid", 1);
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        assertEquals(AccountPageType.LOGIN_SMS.ordinal(), activity.getCurrentPageId());
        return activity;
    }

    /** The way icons of the panel's pages (four a page), each tagged with its way type. */
    private static List<View> ways(OWV panel) {
        ViewPager pager = panel.findViewById(R.id.vp_content);
        List<View> ways = new ArrayList<>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            // instantiateItem builds each page on demand, so its icons can be read without swiping
            // the pager.
            View page = (View) pager.getAdapter().instantiateItem(pager, p);
            for (int id : new int[]{R.id.img_one, R.id.img_two, R.id.img_three, R.id.img_four}) {
                View icon = page.findViewById(id);
                // Slots whose tag is not an Integer are skipped, so only icons carrying a way type
                // are collected, and a page with fewer than four ways adds fewer icons.
                if (icon.getTag() instanceof Integer) {
                    ways.add(icon);
                }
            }
        }
        return ways;
    }

    private static View way(List<View> ways, int type) {
        for (View icon : ways) {
            // The cast holds because ways() kept only icons whose tag is an Integer.
            if ((Integer) icon.getTag() == type) {
                return icon;
            }
        }
        // A null result tells a test that no page offers this way type.
        return null;
    }

    @Test
    public void passwordWayOpensThePasswordLoginPage() {
        PhoneAccountActivity activity = openSmsLogin();
        OWV panel = activity.findViewById(R.id.other_way_view);
        List<View> ways = ways(panel);
        // No carrier one-key login here: the phone way (11) stands in its place.
        assertNotNull(way(ways, 11));
        // Way type 15 must be absent from every page.
        assertNull(way(ways, 15));
        View password = way(ways, 13);
        assertNotNull(password);

        password.performClick();

        // Clicking the password way switches the activity to the LOGIN_PHONE page.
        assertEquals(AccountPageType.LOGIN_PHONE.ordinal(), activity.getCurrentPageId());
    }

    private static void waitFor(PhoneAccountActivity activity, java.util.function.BooleanSupplier state) throws InterruptedException {
        // Same polling as in the network tests: up to 500 rounds of looper idle plus a 10 ms
        // sleep, returning quietly on timeout so the assertions after it decide.
        for (int i = 0; i < 500 && !state.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void afterAThirdPartyLoginThePanelOffersThePhonesOtherAccounts() throws InterruptedException {
        PhoneAccountActivity activity = openSmsLogin();
        OWV panel = activity.findViewById(R.id.other_way_view);
        // Signed in by SMS, as a finished third-party login leaves the session.
        TestPassport.signIn(backend, "13900000001");
        // Gives the backend a second account on the same number, so the phone has more than one
        // account to offer.
        backend.addSecondAccount("86", "13900000001");

        // What ThirdLoginPresenter reports when a WeChat (login type 29) login succeeded.
        panel.onStatusCode(29);
        // Waits until a fragment tagged "multiAccount" has been added, since the account lookup
        // completes asynchronously.
        waitFor(activity, () -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("multiAccount"));
        // The page must stay open while the account chooser is shown.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterAThirdPartyLoginWithOneAccountThePageCloses() throws InterruptedException {
        PhoneAccountActivity activity = openSmsLogin();
        OWV panel = activity.findViewById(R.id.other_way_view);
        // Only one account exists for this number, so no chooser is expected.
        TestPassport.signIn(backend, "13900000002");

        panel.onStatusCode(29);
        waitFor(activity, activity::isFinishing);

        assertTrue(activity.isFinishing());
        // When the page closes in this case, its result code is expected to be 1000.
        assertEquals(1000, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedThirdPartyLoginNamesTheWayThatFailed() {
        PhoneAccountActivity activity = openSmsLogin();
        OWV panel = activity.findViewById(R.id.other_way_view);

        // What ThirdLoginPresenter reports when a QQ (login type 4) login fails without a message.
        panel.onErrorWithMessage(4, "P00001", "");

        // With an empty message the expected toast is the failure template filled with the way's
        // title string rather than the server text.
        String expected = activity.getString(R.string.psdk_sns_login_fail, activity.getString(R.string.psdk_sns_title_qq));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // A failed login leaves the page open so another way can be tried.
        assertFalse(activity.isFinishing());
    }
}
