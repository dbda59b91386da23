/*
 * Drives the security pages through a real PhoneAccountActivity built by Robolectric, where an
 * action id plus an optional Bundle under "key_bundle" picks the first page, and then walks each
 * page as a user would by typing into its fields and clicking its buttons. Accounts are prepared
 * through TestPassport's sign-in helpers against the shared backend object from PassportTestBase,
 * whose recorded SMS codes and mails the tests read back and type in. A flow counts as done when
 * the Activity finishes, a named page class becomes current, or a dialog shows, and a saved change
 * is proven by signing in again with it and comparing uids. Controllers of pages that keep polling
 * go into the polling list so the after-hook takes them down after each test.
 */
package com.iqiyi.pui;

import static com.calrovel.android.vrapp.testing.TestPassport.pageOf;
import static com.calrovel.android.vrapp.testing.TestPassport.typeCode;
import static com.calrovel.android.vrapp.testing.TestPassport.result;
import static com.calrovel.android.vrapp.testing.TestPassport.settle;
import static com.calrovel.android.vrapp.testing.TestPassport.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.pui.dialog.CountdownDialog;
import com.iqiyi.pui.inspection.PhoneSafetyInspectionUI;
import com.iqiyi.pui.login.LoginByPhoneUI;
import com.iqiyi.pui.modifypwd.ModifyPwdApplyUI;
import com.iqiyi.pui.modifypwd.ModifyPwdEntranceUI;
import com.iqiyi.pui.modifypwd.ModifyPwdPhoneUI;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.register.PhoneSettingPwdUI;
import com.iqiyi.pui.login.LoginBySMSUI;
import com.iqiyi.pui.modifypwd.ModifyPwdEmailUI;
import com.iqiyi.pui.modifypwd.ModifyPwdSentUI;
import com.iqiyi.pui.register.PhoneBindPhoneNumberUI;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;
import com.iqiyi.pui.verify.PhoneVerifyDeviceUI;
import com.iqiyi.pui.verify.PhoneVerifyEmailCodeUI;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;
import com.iqiyi.pui.verify.PhoneVerifyUpSMSUI;
import com.iqiyi.passportsdk.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The passport's security pages as the app opens them (PhoneAccountActivity with the action id or
 * page a caller asks for), after the SDK start, against the passport backend stand-in on
 * 127.0.0.1: password reset (by phone code or by mail), setting a password after registration,
 * the SMS verify page, the safety inspection, the multi-account chooser, registration, binding a
 * phone after the mail-code check, the new-device check and the upstream-SMS check (page and
 * direct Activity) that the SMS over-limit dialog offers.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportSecurityPagesTest extends PassportTestBase {
    /** Activities whose pages poll on a Timer: destroyed after the test, so no poll outlives it. */
    private final java.util.List<ActivityController<?>> polling = new java.util.ArrayList<>();

    /**
     * Runs after every test; only the controllers the two up-SMS tests add to polling are taken
     * down here, and Activities built through open are not part of this list.
     */
    @After
    public void stopPolling() {
        for (ActivityController<?> controller : polling) {
            // The full pause, stop, destroy sequence takes each Activity through its lifecycle
            // callbacks in order, as when a user leaves the page, instead of dropping it while
            // resumed.
            controller.pause().stop().destroy();
        }
    }

    private static PhoneAccountActivity open(int actionId, Bundle keyBundle) {
        // The Activity reads its starting page from "actionid"; keyBundle may be null, in which
        // case the extra holds a null Bundle and a page asking for it gets none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class)
                .putExtra("actionid", actionId).putExtra("key_bundle", keyBundle);
        // setup() runs create, start, resume and makes the Activity visible, so the first page is
        // in place before the caller looks for it; the controller is not kept and not added to
        // polling.
        return Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
    }

    /** The phone's user signs in by SMS (registering the first time); returns its uid, signed in. */
    private static String signIn(String phone) throws Exception {
        // Uses the shared backend, so every test's accounts live in the same backend object; each
        // test here picks its own phone number so their accounts stay apart.
        return TestPassport.signIn(backend, phone);
    }

    /** The uid the password signs in (the user is logged out again). */
    private static String uidSignedInWith(String phone, String password) throws Exception {
        // Only phone, password and area code 86 are given; the test then waits for the facade to
        // report a login rather than relying on this call alone.
        PassportApi.loginWithPassword(phone, password, "86", "", "", "", null);
        await(PassportFacade::isLoggedIn);
        // Rechecks the state after waiting, so a login that never happened yields null instead of
        // reading a missing user; callers compare this with an expected uid, so a wrong or unsaved
        // password fails their assertion.
        String uid = PassportFacade.isLoggedIn() ? PassportFacade.getCurrentUser().getLoginResponse().getUid() : null;
        signOut();
        return uid;
    }

    /**
     * Reset by phone: action 15 opens the entrance page, whose submit leads to the phone page,
     * then the code page, then the page that takes the new password twice; success finishes the
     * Activity, and signing in with the new password must give back the uid the phone first
     * registered.
     */
    @Test
    public void passwordResetByPhoneCodeSavesTheNewPassword() throws Exception {
        String phone = "13800138101";
        String uid = signIn(phone);
        signOut();
        // Opened signed out and with no Bundle; action 15 alone selects the entrance page.
        PhoneAccountActivity activity = open(15, null);
        pageOf(activity, ModifyPwdEntranceUI.class).findViewById(R.id.tv_submit).performClick();

        View phonePage = pageOf(activity, ModifyPwdPhoneUI.class);
        EditText phoneInput = phonePage.findViewById(R.id.et_phone);
        TextView getCode = phonePage.findViewById(R.id.tv_submit);
        // 1380013810 has 10 digits, one short of the 11 in 13800138101, so the get-code button has
        // to stay disabled until the full number is typed.
        phoneInput.setText("1380013810");
        assertFalse("10 digits are no mainland number", getCode.isEnabled());
        phoneInput.setText(phone);
        getCode.performClick();

        View codePage = pageOf(activity, PhoneVerifySmsCodeUI.class);
        // The backend records the code it sent to area 86 and this phone; typing exactly that code
        // is what moves the flow on to the password page.
        typeCode(codePage, backend.sentCode("86", phone));

        View applyPage = pageOf(activity, ModifyPwdApplyUI.class);
        EditText password = applyPage.findViewById(R.id.et_passwd);
        EditText again = applyPage.findViewById(R.id.et_passwd2);
        password.setText("newsecret1");
        // Two different entries, newsecret1 and newsecret2, must keep the apply page current and
        // raise a dialog instead of submitting.
        again.setText("newsecret2");
        applyPage.findViewById(R.id.tv_submit).performClick();
        // The page checks come after settle, so they see the page as it stands once the click has
        // been handled.
        settle();
        assertTrue("two different passwords are refused", activity.getCurrentPage() instanceof ModifyPwdApplyUI);
        assertNotNull(ShadowDialog.getLatestDialog());
        again.setText("newsecret1");
        applyPage.findViewById(R.id.tv_submit).performClick();
        // Finishing the Activity is the sign the page took the password; the login at the end then
        // shows the backend really stored it.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());

        // Signs out again before the password check, so uidSignedInWith starts from a signed-out
        // state whatever the reset flow left behind.
        signOut();
        assertEquals(uid, uidSignedInWith(phone, "newsecret1"));
    }

    /**
     * The verify page is opened directly with action 36 and a Bundle naming phone, area code and
     * page action 8; its send link asks for a code, a wrong entry leaves that code unused, and the
     * right one consumes it and moves on to the password page with a bind token set.
     */
    @Test
    public void verifyPageRefusesAWrongCodeAndPassesTheRightOne() throws Exception {
        String phone = "13800138102";
        signIn(phone);
        signOut();
        Bundle data = new Bundle();
        data.putString("phoneNumber", phone);
        data.putString("areaCode", "86");
        data.putInt("page_action_vcode", 8);
        PhoneAccountActivity activity = open(36, data);
        View page = pageOf(activity, PhoneVerifySmsCodeUI.class);
        page.findViewById(R.id.tv_verify_code).performClick();
        await(() -> backend.sentCode("86", phone) != null);
        String code = backend.sentCode("86", phone);
        assertNotNull("the page sent a code to the phone", code);

        // Typing 000000, or 111111 when the real code happens to be 000000, guarantees the entry
        // differs from the sent code; a sent code of 483920, for example, gets 000000.
        typeCode(page, code.equals("000000") ? "111111" : "000000");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue("a wrong code keeps the page", activity.getCurrentPage() instanceof PhoneVerifySmsCodeUI);
        // The backend still returning the same code shows that a wrong entry does not use it up.
        assertEquals("the code stays unused", code, backend.sentCode("86", phone));

        typeCode(page, code);
        pageOf(activity, ModifyPwdApplyUI.class);
        // After a successful check the backend no longer returns the code, and the login manager
        // holds a non-empty bind token for the following password step.
        assertNull("the code was used", backend.sentCode("86", phone));
        assertFalse(PassportLoginManager.getInstance().getBindToken().isEmpty());
    }

    /**
     * Action 10 opens the Activity, then jumpToSettingPwdPage with page action 1 shows the
     * set-password page; short1 has 6 characters and must be refused with a toast, while
     * longsecret7 with 11 characters is saved and signs the same uid in afterwards.
     */
    @Test
    public void setPasswordPageRefusesAShortPasswordAndSavesALongerOne() throws Exception {
        String phone = "13800138103";
        String uid = signIn(phone);
        PhoneAccountActivity activity = open(10, null);
        Bundle data = new Bundle();
        data.putInt("page_action_vcode", 1);
        activity.jumpToSettingPwdPage(false, false, data);
        View page = pageOf(activity, PhoneSettingPwdUI.class);
        EditText password = page.findViewById(R.id.et_passwd);
        password.setText("short1");
        page.findViewById(R.id.tv_submit).performClick();
        settle();
        assertTrue("under 8 characters is refused", activity.getCurrentPage() instanceof PhoneSettingPwdUI);
        // Only the presence of a toast is checked, not its wording.
        assertNotNull(ShadowToast.getLatestToast());
        password.setText("longsecret7");
        page.findViewById(R.id.tv_submit).performClick();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());

        signOut();
        assertEquals(uid, uidSignedInWith(phone, "longsecret7"));
    }

    /**
     * Same flow as the test above with a password holding a hyphen, which must be accepted in one
     * try and then sign the same uid in.
     */
    @Test
    public void setPasswordPageSavesAPasswordWithAHyphen() throws Exception {
        String phone = "13800138109";
        String uid = signIn(phone);
        PhoneAccountActivity activity = open(10, null);
        Bundle data = new Bundle();
        data.putInt("page_action_vcode", 1);
        activity.jumpToSettingPwdPage(false, false, data);
        View page = pageOf(activity, PhoneSettingPwdUI.class);
        ((EditText) page.findViewById(R.id.et_passwd)).setText("long-secret7");
        page.findViewById(R.id.tv_submit).performClick();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());

        signOut();
        assertEquals(uid, uidSignedInWith(phone, "long-secret7"));
    }

    /**
     * Inspecting 13800138999, a phone no test in this class registers, must bring up a dialog; for
     * the registered phone the page's first button names the masked number and leads through an
     * SMS code to the password page.
     */
    @Test
    public void safetyInspectionAsksForAnSmsCheckOfAKnownPhoneOnly() throws Exception {
        String phone = "13800138104";
        signIn(phone);
        signOut();
        PhoneAccountActivity unknown = inspect("13800138999");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull("a phone without an account is refused", ShadowDialog.getLatestDialog());
        // The refused Activity is finished before the second inspection opens an Activity of its
        // own.
        unknown.finish();

        PhoneAccountActivity activity = inspect(phone);
        TextView verify = pageOf(activity, PhoneSafetyInspectionUI.class).findViewById(R.id.tv_inspect_btn1);
        // The test waits until the button has a listener before reading its text; 13800138104
        // shown as 138****8104 keeps the first three and last four digits.
        await(verify::hasOnClickListeners);
        assertTrue("the SMS check names the masked phone", verify.getText().toString().contains("138****8104"));
        verify.performClick();
        settle();
        View codePage = pageOf(activity, PhoneVerifySmsCodeUI.class);
        String code = backend.sentCode("86", phone);
        assertNotNull("the SMS check's code went to the phone", code);
        typeCode(codePage, code);
        pageOf(activity, ModifyPwdApplyUI.class);
    }

    /** The safety inspection of the phone's account before a password reset (page action 8). */
    private static PhoneAccountActivity inspect(String phone) throws Exception {
        // The Bundle carries phone, area code and page action 8 to the inspection page.
        Bundle data = new Bundle();
        data.putString("phoneNumber", phone);
        data.putString("areaCode", "86");
        data.putInt("page_action_vcode", 8);
        PhoneAccountActivity activity = open(10, null);
        // showPageWithData switches the open Activity to the inspection page by the enum's
        // ordinal, so the data travels with the page rather than with the Intent, which carries no
        // Bundle here.
        activity.showPageWithData(AccountPageType.INSPECT_SAFE_PAGE.ordinal(), data);
        // The view pageOf returns is discarded; the call is made so the caller gets the Activity
        // with the inspection page in place.
        pageOf(activity, PhoneSafetyInspectionUI.class);
        return activity;
    }

    /**
     * The phone's first account gets a password through setPwd2, then the backend adds a second
     * account on the same phone; a password login on action 24's page signs the first one in and
     * shows the chooser tagged multiAccount, whose row for the second account switches the login
     * to it.
     */
    @Test
    public void chooserAfterPasswordLoginSwitchesToTheOtherAccountOfThePhone() throws Exception {
        String phone = "13800138105";
        String first = signIn(phone);
        final AtomicReference<String> step = new AtomicReference<>();
        // step is filled through the callback built by result; the await below ends once it holds
        // any answer.
        LoginRegisterManager.getInstance().setPwd2("secret105", false, result(step));
        await(() -> step.get() != null);
        signOut();
        String second = backend.addSecondAccount("86", phone);

        PhoneAccountActivity activity = open(24, null);
        View page = pageOf(activity, LoginByPhoneUI.class);
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_pwd)).setText("secret105");
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        // The protocol box is clicked only while unticked, because a click on a ticked box would
        // untick it.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        page.findViewById(R.id.tv_login).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);
        // While the chooser shows, the signed-in user is still the first account the password
        // belongs to.
        assertEquals(first, PassportFacade.getCurrentUser().getLoginResponse().getUid());

        MultiAccountDialog chooser = (MultiAccountDialog) activity.getSupportFragmentManager().findFragmentByTag("multiAccount");
        ViewGroup rows = chooser.getDialog().findViewById(R.id.pl_multi_account);
        View other = null;
        // Each row carries its AuthModels.AuthState as its tag; the row named "user" plus the
        // second uid is the one to click, so a uid 42 would match "user42", and if several rows
        // match the last one wins.
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object state = rows.getChildAt(i).getTag();
            if (state instanceof AuthModels.AuthState && ((AuthModels.AuthState) state).name.equals("user" + second)) {
                other = rows.getChildAt(i);
            }
        }
        assertNotNull("the chooser lists the phone's other account", other);
        other.performClick();
        await(() -> PassportFacade.isLoggedIn() && second.equals(PassportFacade.getCurrentUser().getLoginResponse().getUid()));
        assertEquals(second, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        PassportFacade.logout();
    }

    /**
     * A MultiAccountDialog holding only a message, with null as its first argument, is shown and
     * the Activity is then recreated as on a rotation; afterwards no fragment tagged multiAccount
     * may remain.
     */
    @Test
    public void chooserRecreatedAfterARotationClosesInsteadOfCrashing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class).putExtra("actionid", 24);
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        AuthModels accounts = new AuthModels();
        accounts.msg = "This phone has two accounts";
        MultiAccountDialog chooser = new MultiAccountDialog();
        chooser.setData(null, accounts);
        chooser.show(controller.get().getSupportFragmentManager(), "multiAccount");
        // DialogFragment.show commits its transaction asynchronously, so settle runs before
        // recreate to have the dialog actually attached.
        settle();
        controller.recreate();
        settle();
        // After recreate, controller.get() returns the new Activity, so the lookup runs in the
        // recreated fragment manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("multiAccount"));
    }

    /** The text view of the showing dialog with this text, clicked as a user taps it. */
    private static void tap(Dialog dialog, String text) {
        // Searches from the decor view, so a matching text anywhere in the dialog's layout is
        // found.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog offers " + text, button);
        button.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so a styled Spanned text still matches
        // by its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Walks children depth-first in order and returns the first match; a view that is neither
        // a matching TextView nor a group ends its branch with null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void agreeAndSubmit(View page) {
        CheckBox agree = page.findViewById(R.id.psdk_cb_protocol_info);
        // Ticks the protocol box only when needed, since a click toggles it.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        page.findViewById(R.id.tv_submit).performClick();
    }

    /**
     * Action 4 opens the SMS login page; its feedback link opens a two-button dialog that stays
     * open on an empty problem and closes once text is entered, then a new phone's code registers
     * and signs in a user whom an SMS sign-in later must find again by the same uid.
     */
    @Test
    public void registerPageSignsUpANewPhoneWithTheCodeSentToIt() throws Exception {
        String phone = "13800138106";
        PhoneAccountActivity activity = open(4, null);
        View page = pageOf(activity, LoginBySMSUI.class);
        page.findViewById(R.id.tv_feedback).performClick();
        TwoButtonDialog feedback = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        assertTrue("the feedback link opens its dialog", feedback != null && feedback.isShowing());
        feedback.getConfirmButton().performClick();
        // The first confirm is pressed with nothing typed, so the dialog has to remain showing.
        assertTrue("an empty problem is not sent", feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.psdk_et_phone_num)).setText("no code came");
        // With "no code came" typed into the dialog's field, confirm now closes it.
        feedback.getConfirmButton().performClick();
        assertFalse(feedback.isShowing());
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        agreeAndSubmit(page);

        View codePage = pageOf(activity, PhoneVerifySmsCodeUI.class);
        typeCode(codePage, backend.sentCode("86", phone));
        await(PassportFacade::isLoggedIn);
        assertTrue("the new phone is signed in", PassportFacade.isLoggedIn());
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        signOut();
        assertEquals("the phone keeps the account", uid, signIn(phone));
    }

    /**
     * A mail account signs in through loginByAccount, then action 3 opens an inspection page whose
     * check goes by mail; a wrong mail code keeps the page, the right one opens the bind page, and
     * binding 13800138107 finishes the Activity so that an SMS sign-in with that phone returns the
     * mail user's uid.
     */
    @Test
    public void mailUserBindsAPhoneAfterTheMailCodeCheck() throws Exception {
        String email = "reader107@mail.example";
        final AtomicReference<String> step = new AtomicReference<>();
        PassportFacade.loginByAccount(backend.mailUser(email), result(step));
        await(() -> step.get() != null);
        // Captured while the mail user is signed in, for the comparison at the end of the test.
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();

        PhoneAccountActivity activity = open(3, null);
        TextView verify = pageOf(activity, PhoneSafetyInspectionUI.class).findViewById(R.id.tv_inspect_btn1);
        await(verify::hasOnClickListeners);
        assertTrue("the check goes by the account's mail", verify.getText().toString().contains("@mail.example"));
        verify.performClick();

        View codePage = pageOf(activity, PhoneVerifyEmailCodeUI.class);
        String code = backend.sentMail(email);
        assertNotNull("the code went to the mail", code);
        typeCode(codePage, code.equals("000000") ? "111111" : "000000");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("a wrong code keeps the page", activity.getCurrentPage() instanceof PhoneVerifyEmailCodeUI);
        ShadowDialog.getLatestDialog().dismiss();
        typeCode(codePage, code);

        View bindPage = pageOf(activity, PhoneBindPhoneNumberUI.class);
        String phone = "13800138107";
        ((EditText) bindPage.findViewById(R.id.et_phone)).setText(phone);
        bindPage.findViewById(R.id.tv_submit).performClick();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());

        signOut();
        assertEquals("the phone now signs the mail user in", uid, signIn(phone));
    }

    @Test
    public void newDevicePageSignsInThePhonesUserWithTheCodeSentToIt() throws Exception {
        String phone = "13800138108";
        String uid = signIn(phone);
        signOut();
        // The account's phone as a sign-in's new-device answer (P00801) leaves it here, with no
        // third-party token on hand (phoneVerified false: the check goes by verify_new_device);
        // the check opens with action 9.
        LoginManager.getInstance().saveTokenWithFlag(null, false);
        // The phone and area code set on the login manager are what the page shows and sends its
        // code to; the prompt must end in 8108, the last four digits of 13800138108.
        LoginManager.getInstance().setPhone(phone);
        LoginManager.getInstance().setAreaCode("86");
        PhoneAccountActivity activity = open(9, null);
        View page = pageOf(activity, PhoneVerifyDeviceUI.class);
        assertTrue("the page names the masked phone", ((TextView) page.findViewById(R.id.tv_prompt3)).getText().toString().endsWith("8108"));
        page.findViewById(R.id.tv_submit).performClick();

        View codePage = pageOf(activity, PhoneVerifySmsCodeUI.class);
        typeCode(codePage, backend.sentCode("86", phone));
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        // Login and finishing are awaited one after the other, so the uid is checked as soon as
        // the login shows and the Activity's end is checked afterwards.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    /**
     * Action 15's second entrance button opens the mail reset page; "reader109@" has no domain yet
     * so send stays disabled, an address with no account raises a dialog and keeps the page, and
     * the known address moves on to the sent page with a mail recorded by the backend.
     */
    @Test
    public void passwordResetMailGoesToAKnownAddressOnly() throws Exception {
        String email = "reader109@mail.example";
        // Creates the mail account the reset is meant for; the returned value is not needed here.
        backend.mailUser(email);
        PhoneAccountActivity activity = open(15, null);
        pageOf(activity, ModifyPwdEntranceUI.class).findViewById(R.id.tv_submit2).performClick();
        View page = pageOf(activity, ModifyPwdEmailUI.class);
        EditText address = page.findViewById(R.id.phoneMyAccountEmail);
        TextView send = page.findViewById(R.id.tv_sendemail);
        address.setText("reader109@");
        assertFalse("no address yet", send.isEnabled());
        address.setText("nobody109@mail.example");
        send.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue("an unknown address is refused", activity.getCurrentPage() instanceof ModifyPwdEmailUI);
        ShadowDialog.getLatestDialog().dismiss();

        address.setText(email);
        send.performClick();
        pageOf(activity, ModifyPwdSentUI.class);
        assertNotNull("the reset mail went out", backend.sentMail(email));
    }

    /**
     * Uses up the phone's codes for the day, then asks the SMS page for one more: the over-limit
     * dialog offers the upstream-SMS check; returns the dialog.
     */
    private static Dialog overLimitDialog(String phone) throws Exception {
        // Five code requests for the phone go straight through the login manager, each awaited in
        // turn; every callback branch sets sent, with "sent", the returned code or "network", so a
        // refusal or a network error also ends the wait.
        for (int i = 0; i < 5; i++) {
            final AtomicReference<String> sent = new AtomicReference<>();
            PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
                public void onSuccess() { sent.set("sent"); }
                public void onNeedVerify(String code, String msg) { sent.set(code); }
                public void onFailure(String code, String msg) { sent.set(code); }
                public void onError(Object error) { sent.set("network"); }
            });
            await(() -> sent.get() != null);
        }
        // The sixth request comes from the SMS page itself, which the test expects to answer with
        // the over-limit dialog.
        PhoneAccountActivity activity = open(10, null);
        View page = pageOf(activity, LoginBySMSUI.class);
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        agreeAndSubmit(page);
        // The dialog is recognised by a text view showing the use-up button's string, not by its
        // class, and the await ends only once that text is in the latest dialog.
        String useUp = activity.getString(R.string.psdk_sms_btn_use_up);
        await(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), useUp) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the phone's SMS app send what the page put in its smsto: Intent, as the user does. */
    private static void sendTextFrom(String phone, Intent smsApp) {
        assertNotNull("the SMS app was opened", smsApp);
        assertEquals(Intent.ACTION_SENDTO, smsApp.getAction());
        // The smsto: Uri's scheme-specific part is the recipient, so "smsto:12345" gives 12345;
        // the message text comes from the sms_body extra.
        backend.receiveSms(phone, smsApp.getData().getSchemeSpecificPart(), smsApp.getStringExtra("sms_body"));
    }

    /** Makes the phone's SMS app one that answers smsto: Intents. */
    private static void installSmsApp() {
        // Registers a resolver entry for ACTION_SENDTO on smsto: plus the backend's upstream
        // number, so Robolectric's package manager finds an app that answers such an Intent.
        Intent sms = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + PassportBackend.UP_SMS_NUMBER));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "sms.app";
        info.activityInfo.name = "sms.app.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(sms, info);
    }

    /**
     * The over-limit dialog's other-phone button starts action 26's upstream-SMS page; its
     * problems sheet lists the page's choices and closes on one, and once the backend has the
     * text, the check button shows a countdown that stays until the login goes through.
     */
    @Test
    public void upSmsPageSignsInOnceThePhonesTextHasArrived() throws Exception {
        String phone = "13800138110";
        String uid = signIn(phone);
        signOut();
        Dialog dialog = overLimitDialog(phone);
        tap(dialog, RuntimeEnvironment.getApplication().getString(R.string.psdk_sms_btn_other_phone_up));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The default -1 makes a missing action id fail the check instead of matching.
        assertEquals(26, next.getIntExtra("actionid", -1));
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, next).setup();
        // Added to polling so stopPolling takes this Activity through destroy after the test.
        polling.add(controller);
        PhoneAccountActivity activity = controller.get();
        View page = pageOf(activity, PhoneVerifyUpSMSUI.class);
        TextView text = page.findViewById(R.id.sms_bind_phone_number2);
        TextView number = page.findViewById(R.id.sms_bind_phone_number3);
        await(() -> number.getText().toString().endsWith(PassportBackend.UP_SMS_NUMBER));
        page.findViewById(R.id.sms_end_tip).performClick();
        Dialog problems = ShadowDialog.getLatestDialog();
        android.widget.ListView choices = problems.findViewById(R.id.lv_problems);
        assertEquals("the problems sheet lists the page's choices",
                activity.getResources().getStringArray(R.array.psdk_account_problems_verify4).length, choices.getAdapter().getCount());
        // performItemClick with position 1 and id 1 picks the second choice in the list.
        choices.performItemClick(null, 1, 1);
        assertFalse("a choice closes the sheet", problems.isShowing());
        // The page asks for a text from the phone being checked (not this one): the user sends
        // the text shown to the number shown from that phone.
        String shownText = text.getText().toString();
        // Takes what follows the last space of the shown text as the message body; for a text
        // ending in "send X7Q2" it yields X7Q2, and a text with no space yields the whole text
        // because lastIndexOf returns -1.
        backend.receiveSms(phone, PassportBackend.UP_SMS_NUMBER, shownText.substring(shownText.lastIndexOf(' ') + 1));
        page.findViewById(R.id.sms_bind_phone_check).performClick();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue("the check counts down while it polls", countdown instanceof CountdownDialog && countdown.isShowing());
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        // The countdown is awaited separately after the login, since it may still be showing when
        // the login becomes visible.
        await(() -> !countdown.isShowing());
        assertFalse("the countdown closes with the check", countdown.isShowing());
    }

    /**
     * The use-up button starts PhoneUpSmsDirectActivity, which opens the SMS app registered by
     * installSmsApp; the text is handed to the backend, the Activity is paused and resumed, and it
     * must then sign the user in and finish.
     */
    @Test
    public void upSmsDirectActivityChecksTheTextAndSignsIn() throws Exception {
        String phone = "13800138111";
        String uid = signIn(phone);
        signOut();
        installSmsApp();
        Dialog dialog = overLimitDialog(phone);
        tap(dialog, RuntimeEnvironment.getApplication().getString(R.string.psdk_sms_btn_use_up));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneUpSmsDirectActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<PhoneUpSmsDirectActivity> controller = Robolectric.buildActivity(PhoneUpSmsDirectActivity.class, next).setup();
        polling.add(controller);
        Activity direct = controller.get();
        // Waits until the direct Activity has started its next Activity, the smsto: Intent that
        // sendTextFrom then checks and delivers.
        await(() -> shadowOf(direct).peekNextStartedActivity() != null);
        sendTextFrom(phone, shadowOf(direct).getNextStartedActivity());
        // Pausing and resuming stands for the user coming back from the SMS app, so the Activity
        // runs its resume step again after the text has arrived.
        controller.pause().resume();
        await(PassportFacade::isLoggedIn);
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        await(direct::isFinishing);
        assertTrue(direct.isFinishing());
    }
}
