/*
 * Runs the lite login popup's profile pages in Robolectric against servers shared by the whole
 * class; each test starts the SDK, opens LiteAccountActivity with a page id and builds the
 * activity from the intent that start produced. Class setup turns the guide switches on and makes
 * the backend report profile gaps before any SDK start reads them. Pictures come from TestCamera,
 * which answers the capture and crop requests; uploads and saves are asynchronous, so each step
 * awaits the next view or the activity finishing, and saved values are read back after
 * ProfileTestApp.refreshUser. The @After lets the sign-in's late callbacks run before it logs out.
 */
package com.iqiyi.pexui.editinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.TestCamera;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.facebook.drawee.view.DraweeView;
import com.iqiyi.pexui.info.dialog.LiteEditInfoUINew;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.login.LoginWayUtils;
import com.iqiyi.pui.login.third.QQInfoActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The profile-completion popups of the lite login popup, as a new user meets them: the passport
 * switch list the SDK start pulls turns the guide on, the stand-in's profile says the new user has
 * neither nickname nor picture, so the SMS sign-in leads to the popup asking for both. A picture
 * from the camera (cropped) is uploaded and made the user's icon; an empty name keeps Save off, a
 * short one is refused, a good one is saved to the passport. The popup's single-avatar page
 * (action 34) uploads a camera picture as the user's icon the same way, and the transparent page
 * (action 64) takes a picture and a nickname. With QQ import switched on, the guide
 * (LiteGuidUserInfoUI) offers to take the QQ account's name and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileGuidePopupTest {

    /**
     * Servers start once for the class, so the switches set here hold for every test in it; that
     * is why the QQ test resets its own switch when done.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
        AccountTestSdk.backend.setSwitch("guide_edit_userInfo", "1");
        AccountTestSdk.backend.setSwitch("passport_info_guide", "1");
        // Makes the backend's profile say a new user lacks nickname and picture, which is what
        // leads the SMS sign-in to the popup asking for both.
        AccountTestSdk.backend.reportProfileGaps();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    /** Signed out once the sign-in's last profile reload has come back. */
    @After
    public void signOut() throws Exception {
        // Thirty rounds of 10 ms: idleFor moves Robolectric's clock so delayed main-thread posts
        // run, and the real sleep gives network threads time to post their answers.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        PassportFacade.logout();
    }

    /**
     * Null until the popup shows the edit-info page; the popup may swap in a new instance, as the
     * picture test checks by comparing against the first one.
     */
    private static Fragment page(LiteAccountActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(LiteEditInfoUINew.TAG);
    }

    /** The signed-in user's profile guide (action 54) imports the QQ account of the open id, as QQ's app answers. */
    private static LiteAccountActivity importFromQq(String openId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Page 54 is the signed-in user's guide; start only sends an intent, so the activity is
        // built from the next started one.
        LiteAccountActivity.start(app, 54);
        LiteAccountActivity guide = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The QQ button shows only after the guide's asynchronous load, so it is awaited before
        // the click.
        assertTrue(AccountTestSdk.await(() -> guide.findViewById(R.id.psdk_half_change_qq) != null));
        guide.findViewById(R.id.psdk_half_change_qq).performClick();
        // The token is made from the open id, e.g. OPENHERON4 gives TOKEN-OPENHERON4.
        TestPassport.qqAnswers(QQInfoActivity.class, openId, "TOKEN-" + openId);
        return guide;
    }

    /**
     * A user took the QQ account's name on the guide; a second user importing the same account
     * there gets the name page with the free name the passport offers, and saving it gives that
     * user the name and the QQ picture.
     */
    @Test
    public void qqImportOfANameAnotherUserHoldsOffersTheFreeNameOnTheNamePage() throws Exception {
        // Turns QQ import on for this test only; the finally sets it back to empty because the
        // switches are shared by the class.
        AccountTestSdk.backend.setSwitch("get_third_party_info", "qq");
        try {
            MainApplication app = AccountTestSdk.startSdk();
            FrescoStart.ensure(app);
            // QQ login comes from the switch list the SDK start pulls, so it is awaited before any
            // guide is opened.
            assertTrue(AccountTestSdk.await(LoginWayUtils::isQqLogin));
            AccountTestSdk.signIn("13700149002");
            // The first user imports the account and the guide just closes, with no name page to
            // pass.
            assertTrue(AccountTestSdk.await(importFromQq("OPENHERON4")::isFinishing));

            AccountTestSdk.signIn("13700149003");
            // Same open id, so the name the backend makes from it is already held by the first
            // user.
            LiteAccountActivity guide = importFromQq("OPENHERON4");
            assertTrue(AccountTestSdk.await(() -> page(guide) != null && page(guide).getView() != null));
            View namePage = page(guide).getView();
            // The name offered is the held one with 1 appended: qq_OPENHERON4 becomes
            // qq_OPENHERON41.
            assertEquals("qq_OPENHERON41", ((EditText) namePage.findViewById(R.id.psdk_half_info_edit_name)).getText().toString());
            namePage.findViewById(R.id.psdk_half_info_save).performClick();
            assertTrue(AccountTestSdk.await(guide::isFinishing));
            ProfileTestApp.refreshUser();
            assertEquals("qq_OPENHERON41", PassportFacade.getCurrentUser().getLoginResponse().uname);
            // The picture stays named after the open id, not after the offered name.
            assertEquals(System.getProperty("passport.base.url") + "/pic/qq_OPENHERON4.jpg",
                    PassportFacade.getCurrentUser().getLoginResponse().icon);
        } finally {
            AccountTestSdk.backend.setSwitch("get_third_party_info", "");
        }
    }

    @Test
    public void newUsersSignInOpensThePopupWhichTakesAPictureAndSavesTheName() throws Exception {
        MainApplication app = AccountTestSdk.startSdk();
        FrescoStart.ensure(app);
        // The guide flag comes from the switch list fetched at SDK start, so it is awaited before
        // signing in.
        assertTrue(AccountTestSdk.await(PassportPrefs::isOpenUserinfoGuide));
        TestCamera.install(app);
        // Page 1 is the SMS sign-in; TestCamera was installed first so the popup's later picture
        // request has an answer.
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String phone = "13700149001";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.tv_submit).performClick();
        // The code is read from the backend and typed into et_areacode, the field this page takes
        // it in, with the protocol box checked before the SMS login.
        assertTrue(AccountTestSdk.await(() -> AccountTestSdk.backend.sentCode("86", phone) != null));
        ((EditText) activity.findViewById(R.id.et_areacode)).setText(AccountTestSdk.backend.sentCode("86", phone));
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        activity.findViewById(R.id.tv_sms_login).performClick();
        assertTrue(AccountTestSdk.await(() -> page(activity) != null && page(activity).getView() != null));

        // Kept to tell the page rebuilt after the picture from this one.
        Fragment first = page(activity);
        ((EditText) activity.findViewById(R.id.psdk_half_info_edit_name)).setText("Traveller");
        // Save stays off while a name is typed but no picture is set.
        assertFalse("no picture yet", activity.findViewById(R.id.psdk_half_info_save).isEnabled());
        activity.findViewById(R.id.psdk_half_info_avatar).performClick();
        assertTrue(AccountTestSdk.await(() -> activity.findViewById(R.id.psdk_half_info_images_left) != null));
        // The left choice starts the camera capture that TestCamera answers next, followed by the
        // crop.
        activity.findViewById(R.id.psdk_half_info_images_left).performClick();
        TestCamera.answerWithPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        // The popup comes back with the picture uploaded as the user's icon, keeping the name typed.
        assertTrue(AccountTestSdk.await(() -> page(activity) != null && page(activity) != first && page(activity).getView() != null));
        String icon = PassportFacade.getCurrentUser().getLoginResponse().icon;
        assertTrue(icon, icon.contains("/pic/"));
        // The avatar view's controller mentions the uploaded URL, which shows the view loads the
        // new icon from the server.
        assertTrue(((DraweeView<?>) activity.findViewById(R.id.psdk_half_info_avatar)).getController().toString().contains(icon));

        EditText again = activity.findViewById(R.id.psdk_half_info_edit_name);
        again.setText("");
        // An empty name turns Save off even with a picture; a three-character one turns it on but
        // is refused on click with the toast.
        assertFalse(activity.findViewById(R.id.psdk_half_info_save).isEnabled());
        again.setText("abc");
        assertTrue(activity.findViewById(R.id.psdk_half_info_save).isEnabled());
        activity.findViewById(R.id.psdk_half_info_save).performClick();
        assertEquals(activity.getString(R.string.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());
        again.setText("Traveller");
        activity.findViewById(R.id.psdk_half_info_save).performClick();
        // A good name closes the popup; the refresh that follows reads the name and icon from the
        // server.
        assertTrue(AccountTestSdk.await(activity::isFinishing));
        ProfileTestApp.refreshUser();
        assertEquals("Traveller", PassportFacade.getCurrentUser().getLoginResponse().uname);
        assertEquals("the server keeps the icon", icon, PassportFacade.getCurrentUser().getLoginResponse().icon);
        // Fetching the icon URL returns bytes, so the server stored the uploaded file and not only
        // its path.
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /**
     * The same user's transparent profile page (action 64): a camera picture is uploaded, a
     * too-short nickname refused, a good one saved.
     */
    @Test
    public void signedInUsersTransparentPageTakesAPictureAndSavesTheName() throws Exception {
        MainApplication app = AccountTestSdk.startSdk();
        FrescoStart.ensure(app);
        assertTrue(AccountTestSdk.await(PassportPrefs::isOpenUserinfoGuide));
        TestCamera.install(app);
        // A fixed phone signs in before page 64 opens, since this page is for a signed-in user.
        assertNotNull(AccountTestSdk.signIn("18931307755"));
        LiteAccountActivity.start(app, 64);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The page builds its views asynchronously, so the avatar is awaited before typing or
        // clicking.
        assertTrue(AccountTestSdk.await(() -> activity.findViewById(R.id.psdk_trans_modify_ui_avatar) != null));

        ((EditText) activity.findViewById(R.id.psdk_trans_modify_ui_edit_name)).setText("Fen");
        activity.findViewById(R.id.psdk_trans_modify_ui_avatar).performClick();
        // Choice one of the avatar dialog is the camera, answered with an ACTION_IMAGE_CAPTURE
        // picture and then the crop.
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_popup_menu_choice_one).performClick();
        TestCamera.answerWithPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        // Save turns on only once the upload finished, so enabling is the sign the picture is
        // stored.
        assertTrue("picture uploaded", AccountTestSdk.await(() -> activity.findViewById(R.id.psdk_trans_modify_ui_save).isEnabled()));
        activity.findViewById(R.id.psdk_trans_modify_ui_save).performClick();
        // The three-character name typed earlier is refused with the legal-nickname toast; the
        // page stays open for another try.
        assertEquals(activity.getString(R.string.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.psdk_trans_modify_ui_edit_name)).setText("Marlowe_Fen");
        activity.findViewById(R.id.psdk_trans_modify_ui_save).performClick();
        assertTrue(AccountTestSdk.await(activity::isFinishing));
        ProfileTestApp.refreshUser();
        assertEquals("Marlowe_Fen", PassportFacade.getCurrentUser().getLoginResponse().uname);
        String icon = PassportFacade.getCurrentUser().getLoginResponse().icon;
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(icon, icon.contains("/pic/") && in.readAllBytes().length > 0);
        }
    }

    @Test
    public void singleAvatarPageSavesACameraPictureAsTheIcon() throws Exception {
        MainApplication app = AccountTestSdk.startSdk();
        FrescoStart.ensure(app);
        TestCamera.install(app);
        assertNotNull(AccountTestSdk.signIn("13811112207"));
        // Page 34 shows only the avatar, so Save needs only the picture.
        LiteAccountActivity.start(app, 34);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.psdk_half_info_avatar).performClick();
        assertTrue(AccountTestSdk.await(() -> activity.findViewById(R.id.psdk_half_info_images_left) != null));
        activity.findViewById(R.id.psdk_half_info_images_left).performClick();
        TestCamera.answerWithPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        // The page is rebuilt after the crop, so the button is awaited both to exist and to be
        // enabled.
        assertTrue(AccountTestSdk.await(() -> activity.findViewById(R.id.psdk_half_info_save) != null
                && activity.findViewById(R.id.psdk_half_info_save).isEnabled()));
        activity.findViewById(R.id.psdk_half_info_save).performClick();
        assertTrue(AccountTestSdk.await(activity::isFinishing));
        // Read back from the server, the icon must be a /pic/ URL whose content is not empty.
        ProfileTestApp.refreshUser();
        String icon = PassportFacade.getCurrentUser().getLoginResponse().icon;
        assertTrue(icon, icon.contains("/pic/"));
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
