package com.iqiyi.pui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.thirdparty.finger.ThirdPartyFinger;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.crypto.CipherHelper;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.lite.LiteReSmsLoginUI;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;

import account.ui.helper.PbUiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The passport's other login pages as the app opens them (QR code, log in again with the last
 * phone or social account, saved-token login, e-mail password, fingerprint), after the SDK start,
 * against the passport backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportReLoginPagesTest extends PassportTestBase {
    @Before
    public void startFresco() {
        FrescoStart.ensure(RuntimeEnvironment.getApplication());
    }


    /**
     * What the phone's app sends when its user scans a login QR code (it asks for the screen's
     * device) or confirms it.
     */
    private static String phoneAnswersQr(String authCookie, String token, boolean confirm) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("passport.base.url") + "/apis/qrcode/"
                + (confirm ? "confirm_login" : "device_info") + ".action").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(token, "UTF-8") + "&authcookie=" + authCookie).getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The window manager shows the Activity's window (Robolectric has none: its window stays hidden
     * from the app, so no drawee view loads its image).
     */
    private static void shown(Activity activity) {
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** The QR code a page shows once its picture has been fetched (another than the one before). */
    private static String newQrShown(String before) throws Exception {
        await(() -> backend.shownQrToken() != null && !backend.shownQrToken().equals(before));
        return backend.shownQrToken();
    }

    private static LiteAccountActivity openLite(int actionId) {
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, actionId);
        return open(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** The pages a test opened: closed after it, so that no QR page goes on polling and renewing its code. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closePages() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * The full QR page (action 11): its code's picture loads from the passport, then the page polls
     * the code; a phone's scan turns it to the scanned view, the phone's confirmation signs its user in.
     */
    @Test
    public void qrPageSignsInThePhoneThatConfirmsTheShownCode() throws Exception {
        String phoneCookie = TestPassport.session(backend, "13800139101");
        String before = backend.shownQrToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 11);
        PhoneAccountActivity activity = open(PhoneAccountActivity.class, intent);
        shown(activity);
        String token = newQrShown(before);
        View scanned = activity.getCurrentPage().getView().findViewById(R.id.pl_qr_scan_success);
        assertEquals(View.GONE, scanned.getVisibility());
        assertTrue(phoneAnswersQr(phoneCookie, token, false).contains("A00000"));
        await(() -> scanned.getVisibility() == View.VISIBLE);
        assertFalse(PassportFacade.isLoggedIn());
        assertTrue(phoneAnswersQr(phoneCookie, token, true).contains("A00000"));
        await(PassportFacade::isLoggedIn);
        assertEquals(backend.uidOfSession(phoneCookie), PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /** The lite popup's QR icon opens its QR page, which signs in the phone that confirms the code. */
    @Test
    public void liteQrPageSignsInThePhoneThatConfirmsTheShownCode() throws Exception {
        String phoneCookie = TestPassport.session(backend, "13800139102");
        String before = backend.shownQrToken();
        LiteAccountActivity activity = openLite(1);
        shown(activity);
        LiteOwvView otherWays = activity.findViewById(R.id.other_lite_way_view);
        TestPassport.pauseBeforeTap();
        otherWays.onItemClick("PSDK_QR");
        String token = newQrShown(before);
        assertTrue(phoneAnswersQr(phoneCookie, token, true).contains("A00000"));
        await(PassportFacade::isLoggedIn);
        assertEquals(backend.uidOfSession(phoneCookie), PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /** Unticked on the lite QR page, the protocol keeps the page's other ways shut. */
    @Test
    public void liteQrPageUntickedKeepsItsOtherWaysShut() throws Exception {
        LiteAccountActivity activity = openLite(1);
        TestPassport.pauseBeforeTap();
        ((LiteOwvView) activity.findViewById(R.id.other_lite_way_view)).onItemClick("PSDK_QR");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LoginByQRCodeUI") != null
                && activity.getSupportFragmentManager().findFragmentByTag("LoginByQRCodeUI").getView() != null);
        View page = activity.getSupportFragmentManager().findFragmentByTag("LoginByQRCodeUI").getView();
        ((CheckBox) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(false);
        TestPassport.pauseBeforeTap();
        ((LiteOwvView) page.findViewById(R.id.other_lite_way_view)).onItemClick("PSDK_PHONE_PWD");
        TestPassport.settle();
        assertNull("the password page stays shut", activity.getSupportFragmentManager().findFragmentByTag("LitePhonePwdLoginUI"));
        assertEquals(activity.getString(R.string.psdk_not_select_protocol_info), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A user who logged out keeping the account (the logout dialog's "keep" choice, with the
     * passport's switch for it on) finds it on the popup's saved-account page: "other ways" leaves
     * for the SMS page, the login button signs the kept user in with the token the logout gave.
     */
    @Test
    public void savedAccountPageSignsTheKeptUserIn() throws Exception {
        String uid = TestPassport.liteSmsLogin(backend, "13800139104");
        // The passport's switch for it, stored as PassportApiHelper stores its answer; then the
        // dialog's "keep" button and the logout it asks for.
        SpHelper.putInt("no_verify_login", 1, "com.iqiyi.passportsdk.SharedPreferences");
        SpHelper.putStringFrom("LOGOUT_LAST_SAVE_CHECKED", "1", PassportPrefs.getUserSpName());
        PassportLoginManager.getInstance().performLogout(false, UserInfo.UserStatus.LOGOUT, true);
        await(() -> !SpHelper.getStringFrom("LOGOUT_USER_INFO_LAST_SAVE", "", PassportPrefs.getSpName(uid)).isEmpty());

        LiteAccountActivity activity = openLite(1);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiteNoValidateLoginUI") != null);
        activity.getSupportFragmentManager().findFragmentByTag("LiteNoValidateLoginUI").getView().findViewById(R.id.tv_other).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") != null);
        assertFalse(PassportFacade.isLoggedIn());

        LiteAccountActivity again = openLite(1);
        await(() -> again.getSupportFragmentManager().findFragmentByTag("LiteNoValidateLoginUI") != null);
        again.getSupportFragmentManager().findFragmentByTag("LiteNoValidateLoginUI").getView().findViewById(R.id.tv_submit).performClick();
        // The page forgets the kept user once the login has gone through.
        await(() -> SpHelper.getStringFrom("LOGOUT_USER_INFO_LAST_SAVE", "", PassportPrefs.getSpName(uid)).isEmpty());
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /**
     * Fingerprint login: the signed-in user's account settings row opens setup, whose code page
     * (action 13) refuses a wrong code and takes the one sent to the phone; the sensor confirms the
     * finger. Signed out, the popup's finger link asks the sensor, and the finger signs that user in.
     */
    @Test
    public void fingerSetUpFromTheSettingsRowSignsThatUserIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        String uid = TestPassport.liteSmsLogin(backend, "13800139105");
        PbUiHelper.startAccountActivityDefault(app, -2);
        PhoneAccountActivity settings = open(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity());
        View row = settings.findViewById(R.id.info_other_layout);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        open(PassportFingerLoginActivity.class, shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent codeIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(13, codeIntent.getBundleExtra("key_bundle").getInt("page_action_vcode"));
        View codePage = TestPassport.pageOf(open(PhoneAccountActivity.class, codeIntent), PhoneVerifySmsCodeUI.class);
        String code = backend.sentCode("86", "13800139105");
        TestPassport.typeCode(codePage, code.equals("000000") ? "111111" : "000000");
        assertTrue(await(() -> "verification code wrong".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(FingerLoginHelper.matchFingerLogin(app));
        TestPassport.typeCode(codePage, code);
        await(ThirdPartyFinger::isDialogShowing);
        sensor.authenticationSucceeds();
        assertTrue(await(() -> settings.findViewById(R.id.ll_login_finger_text).isSelected()));
        assertEquals(app.getString(R.string.psdk_set_finger_success, VipInfoUtils.getUserNickname()), ShadowToast.getTextOfLatestToast());
        assertTrue(FingerLoginHelper.matchFingerLogin(app));

        PassportFacade.logout();
        LiteAccountActivity popup = openLite(24);
        ((CheckBox) popup.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        popup.findViewById(R.id.psdk_change_right_tv).performClick();
        await(ThirdPartyFinger::isDialogShowing);
        assertFalse(PassportFacade.isLoggedIn());
        sensor.authenticationSucceeds();
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }

    /**
     * After an SMS login and a logout, the popup opens its re-SMS page: the last phone, masked and
     * locked, gets the code, which signs its user in again.
     */
    @Test
    public void liteReSmsPageSignsTheLastPhoneInAgain() throws Exception {
        String uid = TestPassport.liteSmsLogin(backend, "13800139103");
        PassportFacade.logout();
        // The logout records the last user (its phone is what the re-SMS page offers).
        await(() -> uid.equals(SpHelper.getStringFrom("LOGOUT_UID_LAST_SAVE", "", "com.iqiyi.passportsdk.SharedPreferences")));
        // The stored phone is encrypted with this install's key, not with the one in the code that requests use.
        assertNotEquals("13800139103", CipherHelper.decrypt(SpHelper.getStringFrom("SUCCESS_LOGIN_USER_PHONE", "", PassportPrefs.getSpName(uid))));
        LiteAccountActivity activity = openLite(1);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") instanceof LiteReSmsLoginUI);
        View page = activity.getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView();
        EditText phone = page.findViewById(R.id.et_phone);
        assertEquals("138****9103", phone.getText().toString());
        assertFalse(phone.isEnabled());
        page.findViewById(R.id.tv_submit).performClick();
        await(() -> backend.sentCode("86", "13800139103") != null);
        ((EditText) page.findViewById(R.id.et_areacode)).setText(backend.sentCode("86", "13800139103"));
        ((CheckBox) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        page.findViewById(R.id.tv_sms_login).performClick();
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
    }
}
