/*
 * Opens the account pages as the app does and checks their effect both on screen and by querying
 * the backend's HTTP API directly with the user's authcookie. Each test signs a new phone in
 * through signIn, then opens PhoneAccountActivity through PbUiHelper with an action id or
 * LiteAccountActivity with a page id. The local await polls a value while running the main looper;
 * find, typeSentCode, makePrimary and onlineDevices build on it to wait for views, verify dialogs
 * and loaded lists. Device tests rely on the MdeviceCache the @Before clears and on a second
 * session that signInElsewhere opens on the backend.
 */
package com.iqiyi.pexui.mdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.calrovel.android.vrapp.wxapi.WXEntryActivity;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.login.third.QQAuthActivity;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.ui.helper.PbUiHelper;

/**
 * The account pages as the program opens them (PhoneAccountActivity with its action id, the lite
 * popup with its page id) for a user signed in against the passport backend stand-in: the account
 * home and its logout, the primary device set after the SMS check and the online devices, the
 * trusted devices of the device lock, the security center, and the nickname popup; binding QQ and
 * WeChat on the account home.
 */
// The WeChat SDK's classes carry no stack maps: Robolectric's class loader gives them frames.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest extends PassportTestBase {
    // Static, so it keeps counting across the tests of a run; signIn and the phone change both
    // take from it, and no two calls in one run share a number.
    private static int phones;

    @Before
    public void forgetDevicesAndStartFresco() {
        // Clearing the cache makes the device tests' wait on getMdeviceInfo see the state the
        // opened page loads, not one left by an earlier test.
        MdeviceCache.getInstance().setMdeviceInfo(null);
        FrescoStart.ensure(RuntimeEnvironment.getApplication());
    }

    // Polls up to 1000 times while the value is null or Boolean.FALSE, running queued main-looper
    // work and sleeping 10 ms between tries, so the real wait is at least about 10 seconds. Any
    // other value, including a non-Boolean, ends the wait at once. The last value is returned even
    // if it never became ready, so callers assert on it.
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
        // The counter is padded to four digits, e.g. the first call gives 13900130001.
        String phone = "1390013" + String.format("%04d", ++phones);
        TestPassport.signIn(backend, phone);
        return phone;
    }

    /** The account center for an action id, started as PbUiHelper starts it. */
    private static PhoneAccountActivity openAccountCenter(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        // The helper only starts the activity; its intent is taken from the application's started
        // list and built with setup so the page is resumed.
        PbUiHelper.startPhoneAccountActivity(app, actionId, null, false, -1, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    private static <V extends View> V find(final Activity activity, final int id) throws Exception {
        // Views of pages loaded after start appear later, so the lookup is retried until it is not
        // null.
        return await(() -> activity.<V>findViewById(id));
    }

    @Test
    public void accountHomeShowsThePhoneAndLogsTheUserOut() throws Exception {
        String phone = signIn();
        // Captured before logout, while the current user still exists, so the backend can be asked
        // later whether this session ended.
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        PhoneAccountActivity activity = openAccountCenter(-2);
        TextView boundPhone = find(activity, R.id.tv_bind_phone);
        // The phone is masked after its third digit up to index 7, e.g. 13900130001 shows as +86
        // 139****0001.
        assertEquals("+86 " + phone.substring(0, 3) + "****" + phone.substring(7), boundPhone.getText().toString());

        TextView logout = find(activity, R.id.phone_my_setting_exit_login);
        logout.performClick();

        assertTrue(await(activity::isFinishing));
        assertFalse(PassportFacade.isLoggedIn());
        // Asking the backend with the old cookie must answer UNKNOWN_SESSION, which shows the
        // logout reached the server and was not only local.
        assertTrue("the backend ended the session", await(() -> PassportBackend.UNKNOWN_SESSION.equals(
                new JSONObject(request("/apis/profile/info.action", "authcookie=" + cookie)).getString("code"))));
    }

    /** The backend's answer to a request sent straight to it (as another phone's app sends it). */
    private static String request(String path, String query) throws Exception {
        // A GET to the base URL from the passport.base.url system property; the query is appended
        // as given, without encoding. HttpURLConnection throws from getInputStream on an error
        // status of 400 or more, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("passport.base.url") + path + "?" + query).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Types the code the SMS check sent into the verify dialog that asked for it. */
    private static void typeSentCode(FragmentActivity activity, String phone) throws Exception {
        // Waits for the code the backend recorded for this phone, then for the dialog with the
        // VerifyCodeDialog tag.
        String code = await(() -> backend.sentCode("86", phone));
        assertNotNull("the code went to the user's phone", code);
        DialogFragment dialog = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerifyCodeDialog"));
        // Running queued work lets the dialog show before its view is read; the code is submitted
        // just by setting the text, as the wrong-code test shows by the input being cleared.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getDialog().findViewById(R.id.et_verify_code)).setText(code);
    }

    /** The primary-device page after its switch made this device the primary one. */
    private static PhoneAccountActivity makePrimary(String phone) throws Exception {
        // Action 14 opens the primary-device page; its switch is clicked only after the device
        // state is in MdeviceCache.
        PhoneAccountActivity activity = openAccountCenter(14);
        View primarySwitch = find(activity, R.id.ll_primary_device_switch);
        assertNotNull("the device state is loaded", await(() -> MdeviceCache.getInstance().getMdeviceInfo()));
        primarySwitch.performClick();
        typeSentCode(activity, phone);
        // The switch image's selected state is the on-screen sign that this device became the
        // primary one.
        assertTrue("this device is the primary one", await(activity.findViewById(R.id.iv_primary_device_switch)::isSelected));
        return activity;
    }

    /** The online-device list the primary-device page opens, laid out. */
    private static RecyclerView onlineDevices(PhoneAccountActivity activity, int count) throws Exception {
        // The online-device entry must be enabled, which the test takes as a sign the device state
        // is loaded.
        View online = activity.findViewById(R.id.tv_online_device);
        assertTrue(online.isEnabled());
        online.performClick();
        RecyclerView list = find(activity, R.id.rcv_online_device);
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count));
        // RecyclerView makes its rows only during layout, so without measuring and laying it out
        // getChildCount would stay zero and no row could be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void primaryDeviceIsSetAfterTheSmsCheckAndListedOnline() throws Exception {
        PhoneAccountActivity activity = makePrimary(signIn());
        onlineDevices(activity, 1);
    }

    /**
     * Another phone of the user signed in (as its app would: an SMS login, then its device state);
     * signing it out from here is refused until the SMS check is passed.
     */
    @Test
    public void anotherDeviceIsSignedOutAfterTheSmsCheck() throws Exception {
        String phone = signIn();
        // Done before opening the page, so the device list includes the second session under the
        // name Other and counts two.
        String otherCookie = signInElsewhere(phone);

        PhoneAccountActivity activity = makePrimary(phone);
        RecyclerView list = onlineDevices(activity, 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only the row named Other is clicked; the row for this device is left alone.
            if ("Other".equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                row.findViewById(R.id.root_layout).performClick();
            }
        }
        // The detail page is found by class among the added fragments, as it has no fixed tag.
        Fragment detail = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof PhoneOnlineDetailUI).findFirst().orElse(null));
        RecyclerView rows = detail.getView().findViewById(R.id.rcv_online_device);
        await(() -> rows.getAdapter() != null);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The detail list is laid out for the same reason as the online list; its first row is the
        // single device shown.
        rows.getChildAt(0).findViewById(R.id.tv_login_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout press only opens a confirm dialog; running the looper first makes it the
        // latest dialog, and its button is found by text.
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.psdk_logout));

        typeSentCode(activity, phone);
        assertTrue("the other device's session ended", await(() -> PassportBackend.UNKNOWN_SESSION.equals(
                new JSONObject(request("/apis/profile/info.action", "authcookie=" + otherCookie)).getString("code"))));
        // With the device signed out the detail page has nothing to show and is removed.
        assertTrue("the emptied detail page went back", await(() -> !detail.isAdded()));
    }

    /** The phone's user signed in on another device "Other" too; that device's authcookie. */
    private static String signInElsewhere(String phone) throws Exception {
        // The current session asks for a code, then that code is used on the SMS login endpoint as
        // another phone would, giving a second authcookie.
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        request("/apis/phone/send_by_auth.action", "authcookie=" + cookie);
        JSONObject other = new JSONObject(request("/apis/reglogin/cellphone_authcode_login.action",
                "area_code=86&cellphoneNumber=" + phone + "&authCode=" + backend.sentCode("86", phone)));
        String otherCookie = other.getJSONObject("data").getString("authcookie");
        // Reporting device state for this session under qyid other and device_name Other is what
        // puts it into the online and trusted lists.
        request("/apis/mdevice/status.action", "authcookie=" + otherCookie + "&qyid=other&device_name=Other");
        return otherCookie;
    }

    /** The list's row whose device name starts with the name, after laying the list out. */
    private static View row(RecyclerView list, String name) {
        // requestLayout then measure and layout, so a list whose data changed shows fresh rows
        // before they are searched.
        list.requestLayout();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows match by prefix of the device name; the first match is returned and no match
            // fails the test.
            if (((TextView) row.findViewById(R.id.tv_device_name)).getText().toString().startsWith(name)) {
                return row;
            }
        }
        throw new AssertionError("no device " + name);
    }

    /**
     * The device lock, turned on with the other online device (chosen at first) as trusted; removing that
     * device from the trusted ones needs the SMS check.
     */
    @Test
    public void deviceLockTrustsTheChosenDeviceAndRemovesItAfterTheSmsCheck() throws Exception {
        String phone = signIn();
        signInElsewhere(phone);
        // The device lock sits on the same page as the primary switch, action 14.
        PhoneAccountActivity activity = openAccountCenter(14);
        View lock = find(activity, R.id.ll_device_lock);
        assertNotNull("the device state is loaded", await(() -> MdeviceCache.getInstance().getMdeviceInfo()));
        lock.performClick();

        // Turning the lock on opens a dialog that lists online devices to trust, found by its
        // fragment tag.
        DialogFragment add = await(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTrustDeviceDialog"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the other online device is chosen", row(add.getDialog().findViewById(R.id.rcv_add_trust), "Other")
                .findViewById(R.id.iv_select).isSelected());
        add.getDialog().findViewById(R.id.tv_add).performClick();
        RecyclerView trusted = activity.findViewById(R.id.rcv_protect_device);
        // After adding, the trusted list holds this device and Other, so the adapter counts two.
        assertTrue("this device and Other are trusted", await(() -> trusted.getAdapter() != null && trusted.getAdapter().getItemCount() == 2));

        row(trusted, "Other").findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete asks for confirmation first; only the continue button leads to the SMS check that
        // makes the removal take effect.
        clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.psdk_delete_device_continue));
        typeSentCode(activity, phone);
        // One device left, so only Other was removed.
        assertTrue("Other is no longer trusted", await(() -> trusted.getAdapter().getItemCount() == 1));
    }

    private static void clickButton(Dialog dialog, String text) {
        // Breadth-first search of the dialog's view tree from its decor view; the first TextView
        // whose text equals the given string and that has a click listener is clicked, which skips
        // plain labels with the same text. No such view fails the test.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        throw new AssertionError("no button " + text);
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
        // Picks a code that differs from the sent one: a sent 000000 gets 111111, any other code
        // gets 000000, so the answer is always wrong.
        input.setText(code.equals("000000") ? "111111" : "000000");

        // A wrong code clears the input and leaves the dialog added, and the switch stays off.
        assertTrue("the input is cleared for another try", await(() -> input.getText().length() == 0));
        assertTrue(dialog.isAdded());
        assertFalse(activity.findViewById(R.id.iv_primary_device_switch).isSelected());
    }

    /**
     * With WeChat and QQ on the phone, the account home binds a QQ account (QQ's authorization
     * page answers with its open id and token) and a WeChat account (WeChat's answer reaches
     * WXEntryActivity with a code), then unbinds the WeChat one.
     */
    @Test
    public void qqAndWeChatAreBoundAndUnboundOnTheAccountHome() throws Exception {
        signIn();
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        Application app = RuntimeEnvironment.getApplication();
        // Each package is registered with a signature so the page sees WeChat and QQ as installed,
        // which the class comment says these bind buttons need.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            installed.signatures = new Signature[]{new Signature("0102")};
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        PhoneAccountActivity activity = openAccountCenter(-2);
        String bind = activity.getString(R.string.psdk_phone_my_account_bind);
        String unbind = activity.getString(R.string.psdk_phone_my_account_unbind);
        TextView qq = find(activity, R.id.tv_qq_bind);
        TextView weChat = activity.findViewById(R.id.tv_wx_bind);
        assertTrue(await(() -> bind.contentEquals(qq.getText()) && bind.contentEquals(weChat.getText())));

        qq.performClick();
        // The QQ click starts QQAuthActivity; its own next request for a result is answered with
        // an open id and token as QQ's page would.
        QQAuthActivity qqAuth = Robolectric.buildActivity(QQAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(qqAuth).getNextStartedActivityForResult();
        shadowOf(qqAuth).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("openid", "OPEN-9").putExtra("access_token", "TOKEN-9"));
        assertTrue(await(() -> unbind.contentEquals(qq.getText())));

        weChat.performClick();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-9";
        // WeChat's answer is delivered by calling onResp on WXEntryActivity directly with the
        // code.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get().onResp(answer);
        assertTrue(await(() -> unbind.contentEquals(weChat.getText())));
        // The backend names each bound account from what it got, e.g. wx_ plus the code and qq_
        // plus the open id; in this list the WeChat entry comes first.
        assertEquals("[{\"sns_type\":29,\"is_bind\":true,\"nickname\":\"wx_wx-code-9\"},{\"sns_type\":4,\"is_bind\":true,\"nickname\":\"qq_OPEN-9\"}]",
                new JSONObject(request("/apis/thirdparty/bind_info.action", "authcookie=" + cookie)).getJSONArray("data").toString());

        // A second click on a bound WeChat unbinds it; the check below reads entry 0, the WeChat
        // one in the order shown above.
        weChat.performClick();
        assertTrue(await(() -> bind.contentEquals(weChat.getText())));
        assertFalse(new JSONObject(request("/apis/thirdparty/bind_info.action", "authcookie=" + cookie))
                .getJSONArray("data").getJSONObject(0).getBoolean("is_bind"));
    }

    /**
     * Action 19 changes the user's phone: the new number typed (the phone has no carrier SIM, so
     * the SMS form shows), then the code sent to the user's phone typed on the verify page.
     */
    @Test
    public void phoneIsChangedToANewNumberAfterTheSmsCheck() throws Exception {
        String phone = signIn();
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        // A fresh number from the same counter, e.g. 13700990005, so it is not already in use by
        // another test.
        String newPhone = "1370099" + String.format("%04d", ++phones);
        PhoneAccountActivity activity = openAccountCenter(19);
        assertTrue("the SMS form shows", await(() -> activity.findViewById(R.id.psdk_normal_verify_layout).getVisibility() == View.VISIBLE));
        ((EditText) activity.findViewById(R.id.et_phone)).setText(newPhone);
        activity.findViewById(R.id.tv_submit).performClick();
        // The code goes to the user's current phone, not to the new number.
        String code = await(() -> backend.sentCode("86", phone));
        assertNotNull("a code went to the user's phone", code);

        Fragment codePage = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof PhoneVerifySmsCodeUI && page.getView() != null).findFirst().orElse(null));
        // The code page splits the code into six boxes; each gets one character, e.g. code 123456
        // puts 1 in the first box and 6 in the last.
        int[] boxes = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
                R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) codePage.getView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        // The backend masks the phone like the home page does, so the expected value is the new
        // number with digits 3 to 6 starred.
        assertTrue("the account now has the new phone", await(() -> new JSONObject(request("/apis/profile/info.action", "authcookie=" + cookie))
                .getJSONObject("data").getJSONObject("userinfo").getString("phone").equals(newPhone.substring(0, 3) + "****" + newPhone.substring(7))));
    }

    /** The security center the account home opens: its login-record row opens that H5 page. */
    @Test
    public void securityCenterOpensTheLoginRecordPage() throws Exception {
        signIn();
        PhoneAccountActivity activity = openAccountCenter(-2);
        // The security center opens inside the account activity, so its row is awaited there.
        find(activity, R.id.phone_my_setting_security_center_layout).performClick();
        find(activity, R.id.ll_login_record).performClick();

        // The login record is not a native page: it starts PWebViewActivity with the URL in the
        // H5URL extra.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.videosite.example/m/security/loginRecord", web.getStringExtra("H5URL"));
    }

    @Test
    public void nicknamePopupSavesTheName() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Page 63 is the nickname popup; a signed-in user is needed first.
        LiteAccountActivity.start(app, 63);
        Intent intent = shadowOf(app).getNextStartedActivity();
        FragmentActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, intent).setup().get();

        EditText name = find(activity, R.id.psdk_half_info_edit_name);
        name.setText("newnick7");
        activity.findViewById(R.id.psdk_half_info_save).performClick();

        assertTrue(await(activity::isFinishing));
        // The name is read from the local user without a server refresh, so this checks the popup
        // updated the cached profile after saving.
        assertEquals("newnick7", PassportFacade.getCurrentUser().getLoginResponse().uname);
    }
}
