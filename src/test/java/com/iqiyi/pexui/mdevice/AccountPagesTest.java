package com.iqiyi.pexui.mdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.exui.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

import account.ui.helper.PbUiHelper;

/**
 * The account pages as the program opens them (PhoneAccountActivity with its action id, the lite
 * popup with its page id) for a user signed in against the passport backend stand-in: the account
 * home and its logout, the primary device set after the SMS check and the online devices, and the
 * nickname popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private static PassportBackend backend;
    private static int phones;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new PassportBackend();
        System.setProperty("passport.base.url", backend.start());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("passport.base.url");
    }

    @Before
    public void startSdk() {
        MdeviceCache.getInstance().setMdeviceInfo(null);
        Application app = RuntimeEnvironment.getApplication();
        // What React Native's FrescoModule does when the bridge starts (the JS side can't run here);
        // Java memory chunks, since the native pool needs Fresco's native library.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        }
        QyContext.init(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        PassportInit.initDB(app);
        PassportInit.init(app, null);
        // The user an earlier test left signed in (the start reloads it from the user table).
        if (PassportFacade.isLoggedIn()) {
            PassportFacade.logout();
        }
    }

    private static <T> T await(Callable<T> value) throws Exception {
        T result = value.call();
        for (int i = 0; i < 1000 && (result == null || Boolean.FALSE.equals(result)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            result = value.call();
        }
        return result;
    }

    /** Signs a new phone in through SMS; returns the phone. */
    private static String signIn() throws Exception {
        final String phone = "1390013" + String.format("%04d", ++phones);
        final AtomicReference<String> sent = new AtomicReference<>();
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            public void onSuccess() { sent.set("sent"); }
            public void onNeedVerify(String code, String msg) { sent.set(code); }
            public void onFailure(String code, String msg) { sent.set(code); }
            public void onError(Object error) { sent.set("network"); }
        });
        assertEquals("sent", await(sent::get));
        final AtomicReference<String> cookie = new AtomicReference<>();
        PassportLoginManager.getInstance().smsLogin(1, "86", phone, backend.sentCode("86", phone), new SmsLoginCallback() {
            public void onSuccess(String authCookie, boolean isNewUser) { cookie.set(authCookie); }
            public void onFailure(String code, String msg) { cookie.set("failed " + code); }
            public void onNetworkError() { cookie.set("failed network"); }
        });
        final AtomicReference<String> login = new AtomicReference<>();
        PassportFacade.loginByAccount(await(cookie::get), new LoginCallback() {
            public void onSuccess() { login.set("ok"); }
            public void onFailure(String code, String msg) { login.set(code); }
            public void onNetworkError() { login.set("network"); }
        });
        assertEquals("signed in with " + cookie.get(), "ok", await(login::get));
        return phone;
    }

    /** The account center for an action id, started as PbUiHelper starts it. */
    private static PhoneAccountActivity openAccountCenter(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        PbUiHelper.startPhoneAccountActivity(app, actionId, null, false, -1, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    private static <V extends View> V find(final Activity activity, final int id) throws Exception {
        return await(() -> activity.<V>findViewById(id));
    }

    @Test
    public void accountHomeShowsThePhoneAndLogsTheUserOut() throws Exception {
        String phone = signIn();
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        PhoneAccountActivity activity = openAccountCenter(-2);
        TextView boundPhone = find(activity, R.id.tv_bind_phone);
        assertEquals("+86 " + phone.substring(0, 3) + "****" + phone.substring(7), boundPhone.getText().toString());

        TextView logout = find(activity, R.id.phone_my_setting_exit_login);
        logout.performClick();

        assertTrue(await(activity::isFinishing));
        assertFalse(PassportFacade.isLoggedIn());
        assertTrue("the backend ended the session", await(() -> PassportBackend.UNKNOWN_SESSION.equals(profileCode(cookie))));
    }

    /** The code the backend answers a profile request of an authcookie with. */
    private static String profileCode(String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("passport.base.url")
                + "/apis/profile/info.action?authcookie=" + cookie).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void primaryDeviceIsSetAfterTheSmsCheckAndListedOnline() throws Exception {
        String phone = signIn();
        PhoneAccountActivity activity = openAccountCenter(14);
        View primarySwitch = find(activity, R.id.ll_primary_device_switch);
        View switchIcon = activity.findViewById(R.id.iv_primary_device_switch);
        assertNotNull("the device state is loaded", await(() -> MdeviceCache.getInstance().getMdeviceInfo()));

        primarySwitch.performClick();
        final String code = await(() -> backend.sentCode("86", phone));
        assertNotNull("the code went to the user's phone", code);
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog"));
        assertNotNull(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.getDialog().findViewById(R.id.et_verify_code);
        input.setText(code);

        assertTrue("this device is the primary one", await(switchIcon::isSelected));
        View online = activity.findViewById(R.id.tv_online_device);
        assertTrue(online.isEnabled());

        online.performClick();
        RecyclerView list = find(activity, R.id.rcv_online_device);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void primaryDeviceRefusesAWrongSmsCode() throws Exception {
        String phone = signIn();
        PhoneAccountActivity activity = openAccountCenter(14);
        View primarySwitch = find(activity, R.id.ll_primary_device_switch);
        assertNotNull("the device state is loaded", await(() -> MdeviceCache.getInstance().getMdeviceInfo()));

        primarySwitch.performClick();
        String code = await(() -> backend.sentCode("86", phone));
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog"));
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.getDialog().findViewById(R.id.et_verify_code);
        input.setText(code.equals("000000") ? "111111" : "000000");

        assertTrue("the input is cleared for another try", await(() -> input.getText().length() == 0));
        assertTrue(dialog.isAdded());
        assertFalse(activity.findViewById(R.id.iv_primary_device_switch).isSelected());
    }

    @Test
    public void nicknamePopupSavesTheName() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, 63);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, intent).setup().get();

        EditText name = find(activity, R.id.psdk_half_info_edit_name);
        name.setText("newnick7");
        activity.findViewById(R.id.psdk_half_info_save).performClick();

        assertTrue(await(activity::isFinishing));
        assertEquals("newnick7", PassportFacade.getCurrentUser().getLoginResponse().uname);
    }
}
