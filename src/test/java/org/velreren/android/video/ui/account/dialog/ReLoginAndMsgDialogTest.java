/*
 * Drives the re-login prompt and the push message page under Robolectric and checks which activity
 * each button starts. A page is opened by letting the code under test start an activity, reading
 * that intent from the application shadow, and building the activity from it. The push tests build
 * a nested JSON body whose inner biz_sub_id picks what the page does. In the tests, 156 shows the
 * offline dialog, 177 shows the device-change alert, and 100 or a non-JSON body ends the page. The
 * last test relies on the backend from PassportTestBase and on TestPassport to produce a verified
 * login before the offline push arrives.
 */
package org.velreren.android.video.ui.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.utils.ErrorReporter;
import com.iqiyi.psdk.base.PassportFacade;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.dialog.CommonAlertDialog;

/**
 * The two dialog pages that callers outside this tree start: the re-login prompt that the account
 * UI's error reporter raises (GuideReLoginActivity) and the push message page (MsgDialogActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginAndMsgDialogTest extends PassportTestBase {

    /**
     * The main looper is idled first so that starts posted to it are recorded. When nothing was
     * started the result is null, which the tests use to assert that a prompt was held back.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The started intent must name GuideReLoginActivity before it is built. setup() runs the
     * activity up to resume, which is when the prompt dialog shows, so
     * ShadowDialog.getLatestDialog can find it afterwards.
     */
    private static GuideReLoginActivity openReLoginPage(String msg, String code) {
        GuideReLoginActivity.showReLoginDialog(null, msg, code);
        Intent intent = nextStarted();
        assertEquals(GuideReLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GuideReLoginActivity.class, intent).setup().get();
    }

    @Test
    public void reLoginPromptOpensTheLoginPageOrCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's host operations report not cloud-synced, so the reporter keeps the prompt back.
        ((ErrorReporter) PassportFacade.errorReporter).onReLogin("Signed in elsewhere", "A00001");
        // The onReLogin call above starts no activity at all, because the host reports the account
        // as not cloud-synced.
        assertNull(nextStarted());

        // As the reporter calls it when the prompt is due: an empty message takes the expiry text for BBB001 only.
        GuideReLoginActivity.showReLoginDialog(null, "", "A00001");
        assertNull(nextStarted());
        // With an empty message, only code BBB001 gets the expiry text; the A00001 call just above
        // with an empty message starts nothing.
        GuideReLoginActivity expired = openReLoginPage("", "BBB001");
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.psdk_user_lose_efficacy), dialog.getMessageView().getText().toString());
        // Confirm on the expiry prompt opens the lite login page with actionid 1 and ends the
        // prompt activity.
        dialog.getConfirmButton().performClick();
        Intent login = nextStarted();
        assertEquals("org.velreren.android.video.ui.account.lite.LiteAccountActivity", login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("actionid", -1));
        assertTrue(expired.isFinishing());

        // A non-empty message is shown as given. With code "unknow", confirm goes to the full
        // account page with actionid 13 instead of the lite page.
        GuideReLoginActivity guarded = openReLoginPage("Signed in elsewhere", "unknow");
        dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Signed in elsewhere", dialog.getMessageView().getText().toString());
        dialog.getConfirmButton().performClick();
        Intent account = nextStarted();
        assertEquals("org.velreren.android.video.ui.account.PhoneAccountActivity", account.getComponent().getClassName());
        assertEquals(13, account.getIntExtra("actionid", -1));
        assertTrue(guarded.isFinishing());

        // Cancel starts nothing, yet it still finishes the prompt activity.
        GuideReLoginActivity cancelled = openReLoginPage("Signed in elsewhere", "A00001");
        ((CommonAlertDialog) ShadowDialog.getLatestDialog()).getCancelButton().performClick();
        assertNull(nextStarted());
        assertTrue(cancelled.isFinishing());
    }

    /**
     * The body has three levels: an outer biz_params holding biz_sub_id and a second biz_params
     * with the message fields. For sub id 156 the offline dialog shows msg, shows sub_msg struck
     * through as the old price, and opens link_url from its right button.
     */
    private static String push(int subId, String msg, String highlight) throws Exception {
        JSONObject data = new JSONObject().put("msg", msg).put("msg_highlight", highlight)
                .put("sub_msg", "Was 30").put("link_url", "http://127.0.0.1/offer").put("msg_type", 1);
        JSONObject outer = new JSONObject().put("biz_sub_id", subId).put("biz_params", data);
        return new JSONObject().put("biz_params", outer).toString();
    }

    /**
     * The JSON text goes in the "body" extra. The looper is idled after setup so that work the
     * page posts, such as adding the dialog fragment or finishing, has run before the test looks.
     */
    private static MsgDialogActivity openMsgPage(String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDialogActivity.class).putExtra("body", body);
        MsgDialogActivity page = Robolectric.buildActivity(MsgDialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The dialog is found by its "OfflineDialog" fragment tag, and the lookup fails with a message
     * when the fragment is absent.
     */
    private static View offlineDialogView(MsgDialogActivity page) {
        Fragment dialog = page.getSupportFragmentManager().findFragmentByTag("OfflineDialog");
        assertNotNull("offline dialog shown", dialog);
        return dialog.getView();
    }

    @Test
    public void offlinePushShowsTheOfflineDialogWhenNoLoginIsVerified() throws Exception {
        // No user is signed in here, so the 156 push is not dropped and the offline dialog
        // appears.
        MsgDialogActivity page = openMsgPage(push(156, "Your VIP device went offline", "VIP"));
        View view = offlineDialogView(page);
        assertEquals("Your VIP device went offline", ((TextView) view.findViewById(R.id.tv_text)).getText().toString());
        TextView price = view.findViewById(R.id.tv_origin_price);
        assertEquals("Was 30", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The right button opens the web page with the push's link_url in the H5URL extra, and it
        // also ends the message page.
        view.findViewById(R.id.tv_right).performClick();
        Intent web = nextStarted();
        assertEquals("org.velreren.android.video.ui.account.inspection.PWebViewActivity", web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/offer", web.getStringExtra("H5URL"));
        assertTrue("closing the dialog ends the page", page.isFinishing());

        // A fresh page is opened for the left button, which starts nothing but still ends the
        // page.
        page = openMsgPage(push(156, "Your VIP device went offline", "VIP"));
        offlineDialogView(page).findViewById(R.id.tv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertTrue(page.isFinishing());

        // Both an unknown sub id and an unparsable body finish the page during setup, without any
        // dialog.
        assertTrue("an unknown push closes the page", openMsgPage(push(100, "x", "x")).isFinishing());
        assertTrue("a body that is no JSON closes the page", openMsgPage("not json").isFinishing());
    }

    @Test
    public void verifiedLoginDropsTheOfflinePushAndDeviceChangeIsShownAnyway() throws Exception {
        TestPassport.signIn(backend, "13900000716");
        MsgDialogActivity page = openMsgPage(push(156, "Your device went offline", "device"));
        // The login check completes asynchronously. Settling up to 50 times, and stopping as soon
        // as the page finishes, lets a slow reply pass, while a page that never ends still fails
        // the assertion below.
        for (int i = 0; i < 50 && !page.isFinishing(); i++) {
            TestPassport.settle();
        }
        assertTrue("verified login drops the push", page.isFinishing());
        assertNull(page.getSupportFragmentManager().findFragmentByTag("OfflineDialog"));
        assertTrue(PassportFacade.isLoggedIn());

        // The 177 push is shown even with a verified login. The title comes from resources and the
        // message from msg, and the page stays open until confirm is pressed.
        page = openMsgPage(push(177, "Your primary device is now another phone", ""));
        CommonAlertDialog dialog = (CommonAlertDialog) ShadowDialog.getLatestDialog();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.psdk_primary_device_change), dialog.getTitleView().getText().toString());
        assertEquals("Your primary device is now another phone", dialog.getMessageView().getText().toString());
        assertFalse(page.isFinishing());
        dialog.getConfirmButton().performClick();
        assertTrue(page.isFinishing());
    }
}
