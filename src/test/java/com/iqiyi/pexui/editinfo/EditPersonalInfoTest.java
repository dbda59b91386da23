package com.iqiyi.pexui.editinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovel.android.vrapp.testing.TestCamera;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.exui.R;

import account.ui.helper.PbUiHelper;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * The account center's profile page (PhoneAccountActivity, action 2) against the passport backend
 * stand-in: the nickname dialog refuses an empty or too short name and saves a good one; a name
 * another user holds brings the server's free one; the city picker saves a province and city; a
 * camera picture, cropped, is uploaded and becomes the user's icon; the self-introduction page
 * (action 62) shows the intro the server keeps and saves a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPersonalInfoTest {
    private ProfileTestApp profile;
    private PhoneAccountActivity activity;

    @Before
    public void startSignedIn() throws Exception {
        profile = new ProfileTestApp();
    }

    @After
    public void stop() {
        profile.stop();
    }

    private void openProfilePage() throws Exception {
        PbUiHelper.startPhoneAccountActivity(profile.app, 2, null, false, -1, false);
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(profile.app).getNextStartedActivity()).setup().get();
        // The page loads the user and the region list under a loading dialog.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !loading.isShowing()));
        assertEquals(PassportFacade.getCurrentUser().getLoginResponse().uname, text(R.id.tv_nickname));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Dialog openNicknameDialog() {
        activity.findViewById(R.id.nickname_layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void nicknameIsRefusedEmptyOrShortAndSavedWhenGood() throws Exception {
        openProfilePage();
        final Dialog dialog = openNicknameDialog();
        EditText name = dialog.findViewById(R.id.psdk_edit_sign_nick_edit_name);
        TextView save = dialog.findViewById(R.id.edit_sign_nick_save);

        name.setText("");
        assertFalse(save.isEnabled());

        name.setText("ab");
        save.performClick();
        assertEquals(activity.getString(R.string.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Wanderer");
        save.performClick();
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("Wanderer", text(R.id.tv_nickname));
        ProfileTestApp.refreshUser();
        assertEquals("Wanderer", PassportFacade.getCurrentUser().getLoginResponse().uname);
    }

    @Test
    public void takenNicknameBringsTheServersFreeOne() throws Exception {
        openProfilePage();
        final Dialog first = openNicknameDialog();
        ((EditText) first.findViewById(R.id.psdk_edit_sign_nick_edit_name)).setText("Occupied");
        first.findViewById(R.id.edit_sign_nick_save).performClick();
        assertTrue(await(() -> !first.isShowing()));

        profile.signInNewUser();
        openProfilePage();
        Dialog dialog = openNicknameDialog();
        final EditText name = dialog.findViewById(R.id.psdk_edit_sign_nick_edit_name);
        name.setText("Occupied");
        dialog.findViewById(R.id.edit_sign_nick_save).performClick();
        assertTrue(await(() -> "Occupied1".equals(name.getText().toString())));
        assertEquals(activity.getString(R.string.psdk_half_info_name_recommend_by_back), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cityPickerSavesProvinceAndCity() throws Exception {
        openProfilePage();
        activity.findViewById(R.id.city_layout).performClick();
        PopupWindow picker = shadowOf(profile.app).getLatestPopupWindow();
        pick(picker.getContentView().findViewById(R.id.rv_prov), "广东");
        pick(picker.getContentView().findViewById(R.id.rv_city), "深圳");
        picker.getContentView().findViewById(R.id.tv_sexy_ok).performClick();

        assertTrue(await(() -> "广东 深圳".equals(text(R.id.tv_city))));
        ProfileTestApp.refreshUser();
        UserInfo.LoginResponse me = PassportFacade.getCurrentUser().getLoginResponse();
        assertEquals("44", me.ip);
        assertEquals("4403", me.region);
    }

    /**
     * The avatar row opens the menu; the camera (the system's, answered here) writes a picture to
     * the file the page named, the crop app crops it into the next file, and the picture is
     * uploaded to the stand-in and made the user's icon, which the page hears of.
     */
    @Test
    public void cameraPictureIsCroppedUploadedAndBecomesTheIcon() throws Exception {
        TestCamera.install(profile.app);
        openProfilePage();
        activity.findViewById(R.id.psdk_ll_avatar_real).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_popup_menu_choice_one).performClick();

        TestCamera.answerWithPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        assertTrue(await(() -> PassportFacade.getCurrentUser().getLoginResponse().icon.contains("/pic/")));
        assertTrue("the page hears of the new icon", await(() -> profile.servers.pingbacks.all().stream()
                .anyMatch(sent -> "save_icon_suc".equals(sent.params.get("rseat")))));
        String icon = PassportFacade.getCurrentUser().getLoginResponse().icon;
        ProfileTestApp.refreshUser();
        assertEquals("the server keeps the icon", icon, PassportFacade.getCurrentUser().getLoginResponse().icon);
        try (InputStream in = new URL(icon).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /**
     * Action 62 opens the self-introduction page with the intro the server keeps (set here from
     * another phone of the user); the one typed is saved to the server.
     */
    @Test
    public void selfIntroductionPageShowsAndSavesTheIntro() throws Exception {
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        new URL(System.getProperty("passport.base.url") + "/apis/user/update_info.action?authcookie=" + cookie
                + "&self_intro=Set+elsewhere").openStream().close();
        ProfileTestApp.refreshUser();
        PbUiHelper.startPhoneAccountActivity(profile.app, 62, null, false, -1, false);
        PhoneAccountActivity page = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(profile.app).getNextStartedActivity()).setup().get();
        EditText intro = page.findViewById(R.id.psdk_et_self_intro);
        assertEquals("Set elsewhere", intro.getText().toString());

        intro.setText("Likes long walks");
        page.getRightTextView().performClick();
        assertTrue(await(page::isFinishing));
        ProfileTestApp.refreshUser();
        assertEquals("Likes long walks", PassportFacade.getCurrentUser().getLoginResponse().language);
    }

    private static void pick(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_city);
            if (name.contentEquals(row.getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
