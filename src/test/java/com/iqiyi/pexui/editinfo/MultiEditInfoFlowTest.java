/*
 * Drives the post-registration profile activity step by step in Robolectric against loopback
 * passport servers, then reads the saved profile back from the server. Each test starts from a
 * freshly signed-in phone user made by ProfileTestApp in the @Before, and the activity is built
 * only after that sign-in. The current step is the fragment in R.id.container, so the test moves
 * on by clicking a step's controls and awaiting the next fragment class. After each test, stop
 * logs out and stops the servers.
 */
package com.iqiyi.pexui.editinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.android.video.ui.account.AccountTestSdk.await;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calrovel.android.vrapp.testing.TestCamera;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.exui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;

/**
 * The profile set-up after registration (MultiEditInfoActivity): icon (gallery, crop, upload) and nickname, then gender, then
 * birthday, each saved to the passport backend stand-in before the next step shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiEditInfoFlowTest {
    /**
     * Made anew for each test; it owns the servers and the signed-in user, and its stop ends both.
     */
    private ProfileTestApp profile;
    private MultiEditInfoActivity activity;

    @Before
    public void openAsNewUser() throws Exception {
        profile = new ProfileTestApp();
        // setup() runs create, start and resume, so the first step's views exist before any test
        // clicks them.
        activity = Robolectric.buildActivity(MultiEditInfoActivity.class).setup().get();
    }

    @After
    public void stop() {
        profile.stop();
    }

    /**
     * Whatever fragment the container shows now; its class tells which step the flow has reached.
     */
    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void iconAndNameThenGenderThenBirthdayAreSaved() throws Exception {
        TestCamera.install(profile.app);
        activity.findViewById(R.id.iv_avatar).performClick();
        // The avatar opens a popup window; choice two leads to the gallery, which the next line
        // answers as an ACTION_GET_CONTENT request.
        shadowOf(profile.app).getLatestPopupWindow().getContentView().findViewById(R.id.avatar_popup_menu_choice_two).performClick();
        TestCamera.answerWithPicture(activity, Intent.ACTION_GET_CONTENT);
        // TestCamera answers the gallery pick and then the crop request with a picture; the upload
        // that follows is asynchronous, so the icon is awaited until it holds a /pic/ path.
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        assertTrue(await(() -> PassportFacade.getCurrentUser().getLoginResponse().icon.contains("/pic/")));
        // Kept so the final check can show that the later steps left the uploaded icon in place.
        String icon = PassportFacade.getCurrentUser().getLoginResponse().icon;

        ((EditText) activity.findViewById(R.id.tv_nickname)).setText("Traveller");
        activity.findViewById(R.id.tv_save).performClick();
        // Saving the name moves the flow on; the await passes only once the gender fragment has
        // replaced the first one.
        assertTrue(await(() -> step() instanceof MultiEditInfoGenderUI));

        activity.findViewById(R.id.rl_boy).performClick();
        assertTrue(await(() -> step() instanceof MultiEditInfoBirthdayUI));

        ((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(1990, 4, 12);
        // DatePicker months count from zero, so the month 4 set above is May and the date saved
        // here is 1990-05-12.
        activity.findViewById(R.id.tv_save).performClick();
        // The birthday is the last step, so saving it finishes the activity instead of showing
        // another fragment.
        assertTrue(await(activity::isFinishing));

        // What the server keeps, read back as the profile page reads it.
        ProfileTestApp.refreshUser();
        UserInfo.LoginResponse me = PassportFacade.getCurrentUser().getLoginResponse();
        assertEquals(icon, me.icon);
        assertEquals("Traveller", me.uname);
        // The boy choice is read back as "1" in the education field and the birthday as its
        // timestamp string in platform, as these asserts take them.
        assertEquals("1", me.education);
        assertEquals(String.valueOf(EditInfoUtils.convertDateToTimestamp("1990-05-12")), me.platform);
    }

    @Test
    public void shortNicknameIsRefusedOnThePage() throws Exception {
        ((EditText) activity.findViewById(R.id.tv_nickname)).setText("abc");
        activity.findViewById(R.id.tv_save).performClick();
        // A three-character name is refused with the legal-nickname toast; the flow stays on the
        // first step and the activity keeps running.
        assertEquals(activity.getString(R.string.psdk_half_info_nickname_must_be_legal), ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof MultiEditInfoNameIconUI);
        assertFalse(activity.isFinishing());
    }
}
