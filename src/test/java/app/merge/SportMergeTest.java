/*
 * Covers a phone number that exists only as a sports-app account. The account check fails with
 * P02040, SportMergeHelper opens the merge page for a result, and the result the page returns
 * either signs the merged user in or leaves them signed out. Each test uses its own phone number
 * and a fresh PBActivity.
 */
package app.merge;

import static com.calrovel.android.vrapp.testing.LoopbackServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * A phone the sports app registered on its own: the SMS login's account check answers P02040,
 * the login page opens the merge page, and the merge page's confirmation (the SMS code the phone
 * received) signs the merged user in, against the passport backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SportMergeTest extends PassportTestBase {
    private PBActivity page;

    @Before
    public void openPage() {
        page = Robolectric.buildActivity(PBActivity.class).setup().get();
    }

    /** The SMS page's account check (LiteSmsLoginUI, AbsGetSmsCodeUI): what its failure says, or "ok". */
    private static Object checkAccount(String phone) throws InterruptedException {
        // The callback stores either "ok" or the raw failure object, and await waits until one of
        // them arrives. The caller compares the failure with the server code string, for example
        // "P02040".
        final AtomicReference<Object> result = new AtomicReference<>();
        PassportApiHelper.checkAccount("86", phone, new ResponseCallback<Boolean>() {
            public void onSuccess2(Boolean ok) { result.set("ok"); }
            public void onFailure(Object error) { result.set(error); }
        });
        return await(result);
    }

    private ShadowActivity.IntentForResult openMergePage(String phone) throws InterruptedException {
        // Registering the phone as a sports-app account is what makes the next account check
        // answer P02040.
        backend.sportsAccount("86", phone);
        assertEquals("P02040", checkAccount(phone));
        // loginType 2 passed here shows up later in the merge URL as loginType=2.
        assertTrue(SportMergeHelper.tryStartMerge(page, null, "P02040", 2));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void sportsPhoneIsMergedOnTheMergePageAndSignedIn() throws Exception {
        ShadowActivity.IntentForResult merge = openMergePage("13900020001");
        // The merge page is started with request code 7000. The result is then fed to
        // handleMergeResult by hand rather than through onActivityResult.
        assertEquals(7000, merge.requestCode);
        String url = merge.intent.getStringExtra("H5URL");
        // The URL carries the phone masked in its middle four digits, for example 139****0001 for
        // a number ending in 0001, together with area 86.
        assertTrue(url, url.contains("from=app&mergeToken=") && url.contains("&type=1&loginType=2&phone=139****0001&area=86"));

        // A code the backend actually sent to this phone stands for what the merge page returns
        // when the user confirms.
        SportMergeHelper.handleMergeResult(page, Activity.RESULT_OK, new Intent().putExtra("authCode", TestPassport.sendCode(backend, "13900020001")));
        // The sign-in completes asynchronously, so the main looper is idled for up to about 5
        // seconds until the page finishes.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(page.isFinishing());
        assertTrue(PassportFacade.isLoggedIn());
        // After the merge, the same phone passes the account check instead of answering P02040.
        assertEquals("ok", checkAccount("13900020001"));
    }

    @Test
    public void cancelledOrRefusedMergeLeavesTheUserOut() throws Exception {
        openMergePage("13900020002");
        // A cancelled result carries no intent and must not sign anyone in.
        SportMergeHelper.handleMergeResult(page, Activity.RESULT_CANCELED, null);
        assertFalse(PassportFacade.isLoggedIn());

        // A real code is sent, but a different value is returned, so the backend must refuse it.
        TestPassport.sendCode(backend, "13900020002");
        SportMergeHelper.handleMergeResult(page, Activity.RESULT_OK, new Intent().putExtra("authCode", "000000x"));
        // A refusal gives no signal to wait on, so the looper is idled for a fixed period of about
        // a second before checking that the page is still open.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(page.isFinishing());
        assertFalse(PassportFacade.isLoggedIn());
        // Codes other than P02040 are declined, and no further activity is started for a result.
        assertFalse("other codes are the page's own", SportMergeHelper.tryStartMerge(page, null, "P00180", 2));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
