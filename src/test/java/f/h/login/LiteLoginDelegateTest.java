/*
 * Each test opens the lite login popup through LiteAccountActivity.start, takes the intent
 * Robolectric recorded, builds the activity from it, and checks which page fragment it shows. The
 * static LiteLoginDelegate.callback is saved before each test and put back after. One test sets it
 * to null, and the other relies on the value installed at start.
 */
package f.h.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.pui.lite.LitePhonePwdLoginUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The lite login popup's hooks (LiteLoginDelegate) as QYPassport.launchLogin reaches them: the
 * popup started through LiteAccountActivity.start, the passport started the app's way.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteLoginDelegateTest extends PassportTestBase {
    /**
     * The callback as it stood before the test, restored in restoreCallback.
     */
    private LiteLoginListener installed;

    @Before
    public void keepCallback() {
        installed = LiteLoginDelegate.callback;
    }

    @After
    public void restoreCallback() {
        LiteLoginDelegate.callback = installed;
    }

    private static LiteAccountActivity openPopup(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, actionId);
        // Under Robolectric, start only records the intent; nothing runs until buildActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        // setup takes the activity through create, start and resume, so the fragment is in place.
        return Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
    }

    @Test
    public void theAccountUiThePassportStartInstallsPicksThePopupsPage() {
        // PassportInit installed the account UI (AccountUiInstaller); action 24 is its password page.
        assertNotNull(LiteLoginDelegate.callback);

        LiteAccountActivity activity = openPopup(24);

        assertTrue(activity.getFragment() instanceof LitePhonePwdLoginUI);
    }

    @Test
    public void withoutAnAccountUiThePopupShowsTheBuiltInSmsPage() {
        // Null stands for no account UI, so the popup falls back to its own page.
        LiteLoginDelegate.callback = null;

        LiteAccountActivity activity = openPopup(1);

        assertTrue(activity.getFragment() instanceof LiteSmsLoginUI);
        // The built-in layout of the SMS page: phone field and the other-ways row.
        assertNotNull(activity.findViewById(R.id.et_phone));
        assertNotNull(activity.findViewById(R.id.other_lite_way_view));
    }
}
