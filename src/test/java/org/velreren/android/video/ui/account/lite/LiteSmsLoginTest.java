package org.velreren.android.video.ui.account.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

import account.ui.helper.PbUiHelper;

/**
 * The half-screen login popup as QYPassport.launchLogin opens it (LiteAccountActivity.start):
 * its SMS page asks for a code to a valid phone, refuses the login while the protocol is unticked,
 * then signs the phone's user in. A full page's new-device notice hands the phone it names on to
 * the popup's SMS page (PBActivity.launchPage60 -> startWithExtras), shown masked and locked; the
 * code goes to the real number and the button counts 60 s down before it offers another.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteSmsLoginTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Before
    public void noCodeSentLately() {
        // The page resumes the countdown of a code sent less than 60 s ago (another test's).
        LiteSmsLoginUI.sendStartMillis = 0;
    }

    @Test
    public void smsPageSignsThePhoneInOnceTheProtocolIsTicked() throws Exception {
        Application app = AccountTestSdk.startSdk();
        LiteAccountActivity.start(app, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        final LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();

        EditText phone = activity.findViewById(R.id.et_phone);
        TextView getCode = activity.findViewById(R.id.tv_submit);
        phone.setText("12345");
        assertFalse("a short number gets no code", getCode.isEnabled());
        phone.setText("13800138123");
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        assertTrue(AccountTestSdk.await(() -> AccountTestSdk.backend.sentCode("86", "13800138123") != null));

        EditText code = activity.findViewById(R.id.et_areacode);
        TextView login = activity.findViewById(R.id.tv_sms_login);
        CheckBox protocol = activity.findViewById(R.id.psdk_cb_protocol_info);
        code.setText(AccountTestSdk.backend.sentCode("86", "13800138123"));
        protocol.setChecked(false);
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no login while the protocol is not ticked", PassportFacade.isLoggedIn());

        protocol.setChecked(true);
        login.performClick();
        assertTrue(AccountTestSdk.await(PassportFacade::isLoggedIn));
        assertNotNull(PassportFacade.getCurrentUser().getLoginResponse().getUid());
        assertTrue(AccountTestSdk.await(activity::isFinishing));
        PassportFacade.logout();
    }

    @Test
    public void newDeviceNoticeOpensTheSmsPageWithThePhonePrefilled() throws Exception {
        Application app = AccountTestSdk.startSdk();
        PbUiHelper.startAccountActivityDefault(app, 1);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // What a third-party login's new-device answer (P00801) keeps for the notice.
        LoginManager.getInstance().setPhone("13800138124");
        LoginManager.getInstance().setAreaCode("86");
        PassportHelper.showNewDeviceDialog(page, null);
        ((TwoButtonDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        Intent started = shadowOf(page).getNextStartedActivity();
        LiteAccountActivity lite = Robolectric.buildActivity(LiteAccountActivity.class, started).setup().get();
        EditText phone = lite.findViewById(R.id.et_phone);
        assertEquals("138****8124", phone.getText().toString());
        assertFalse(phone.isEnabled());
        final TextView getCode = lite.findViewById(R.id.tv_submit);
        getCode.performClick();
        assertTrue("the code goes to the real number", AccountTestSdk.await(() -> AccountTestSdk.backend.sentCode("86", "13800138124") != null));
        // The button counts the 60 s down before it offers another code.
        final String counting = app.getString(R.string.psdk_send_count_authcode, 59);
        assertTrue(AccountTestSdk.await(() -> counting.equals(getCode.getText().toString()) && !getCode.isEnabled()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals(app.getString(R.string.psdk_bind_phone_number_get_msg_text), getCode.getText().toString());
        lite.finish();
    }
}
