/*
 * Drives SecondVerifyHelper on a real PBActivity under Robolectric. It checks what is recorded in
 * shared preferences, which activity is started, and when a caller's action runs. Each test starts
 * from a freshly set-up page.
 */
package app.account.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.basecore.widget.dialog.CommonAlertDialog;
import org.velreren.context.QyContext;

/**
 * The login pages hand the server's second-verification codes to SecondVerifyHelper: P00950 (this
 * device must be verified as a secondary one) is recorded and opens the account page's check,
 * P00951 asks first; anything else stays with the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondVerifyHelperTest {
    private PBActivity page;

    /**
     * The app context, the passport database and the SDK are initialised in this order before the
     * page is built. The page is set up through its full lifecycle.
     */
    @Before
    public void openPage() {
        QyContext.init(RuntimeEnvironment.getApplication());
        PassportInit.initDB(RuntimeEnvironment.getApplication());
        PassportInit.init(RuntimeEnvironment.getApplication(), null);
        page = Robolectric.buildActivity(PBActivity.class).setup().get();
    }

    @Test
    public void secondaryDeviceCodeIsRecordedAndOpensTheAccountCheck() throws Exception {
        // The manager is first primed with a response holding uid 2001. That is why the record
        // written when the code is handled must begin with "2001,".
        SecondVerifyManager.INSTANCE.saveFromResponse("P00950", new JSONObject().put("uid", "2001"));

        assertTrue(new SecondVerifyHelper(page).handleCode("P00950", "verify this device"));

        // The record is read from the passport SDK's shared preferences file, with an empty string
        // as the default when nothing was written.
        String record = SpHelper.getStringFrom("TRIGGER_SECOND_VERIFY_USER_INFO", "", "com.iqiyi.passportsdk.SharedPreferences");
        assertTrue(record, record.startsWith("2001,"));
        Intent check = shadowOf(page).getNextStartedActivity();
        assertEquals(PhoneAccountActivity.class.getName(), check.getComponent().getClassName());
        // The account check is identified by action id 61 in the started intent. The default of 0
        // would mean no id was passed.
        assertEquals(61, check.getIntExtra("actionid", 0));
    }

    @Test
    public void limitCodeAsksFirstAndConfirmRunsTheCallersAction() {
        AtomicBoolean ran = new AtomicBoolean();
        // Returning true means the helper took over the code, but the runnable is only kept for
        // later.
        assertTrue(new SecondVerifyHelper(page).handleCodeWithAction("P00951", "too many devices", () -> ran.set(true)));
        assertFalse("nothing runs before the user answers", ran.get());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        // The prompt is the most recently shown dialog. The test presses its confirm button
        // directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((CommonAlertDialog) dialog).getConfirmButton().performClick();
        // Idling the main looper runs any work the confirm click posted, so the action has had its
        // chance to run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }

    @Test
    public void otherCodesAndClosedPagesAreLeftToTheCaller() {
        SecondVerifyHelper helper = new SecondVerifyHelper(page);
        assertFalse(helper.handleCode("P00180", "wrong code"));
        // After the page finishes, even a code the helper handles is declined, and no activity is
        // started.
        page.finish();
        assertFalse(helper.handleCode("P00950", "verify this device"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
