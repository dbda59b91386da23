package org.velreren.android.video.ui.account.lite;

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

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.AccountTestSdk;

/**
 * The half-screen login popup as QYPassport.launchLogin opens it (LiteAccountActivity.start):
 * its SMS page asks for a code to a valid phone, refuses the login while the protocol is unticked,
 * then signs the phone's user in.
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
}
