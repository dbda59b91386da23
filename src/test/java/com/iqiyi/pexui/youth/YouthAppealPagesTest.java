/*
 * Drives the youth appeal flow end to end in Robolectric. Each test signs a fresh phone in, stores
 * a real name and ID number for that user on the backend, then passes the user's appeal JSON from
 * YouthApi in the launch bundle under "youth_json_data". Pages are started through PbUiHelper and
 * built from the intent it recorded. The view helpers read from whichever page is showing, so
 * lookups follow page changes. Results are checked through toasts, the latest dialog, the appeal
 * status on the backend and the intent the last page starts.
 */
package com.iqiyi.pexui.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestCamera;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.youth.YouthApi;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.exui.R;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.ui.helper.PbUiHelper;

/**
 * The youth appeal pages as the host opens them (PhoneAccountActivity, action 51 or 50, with the
 * appeal that YouthApi.queryAppealStatus2 gives) for a user whose real name the passport backend
 * stand-in holds: the identity page takes the name and card tail on record and leads to the
 * appeal, which takes a phone and a card picture; the card-tail page hands the youth settings a
 * token.
 */
@RunWith(RobolectricTestRunner.class)
public class YouthAppealPagesTest extends PassportTestBase {
    /**
     * Counter for the phone suffix. It is incremented before use, so the first sign-in uses
     * 13900240001 and each later test gets the next number.
     */
    private static int phones;
    private Application app;
    private PhoneAccountActivity activity;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FrescoStart.ensure(app);
        // The user must be signed in first, because the real name is stored under the current
        // user's login cookie on the next line.
        assertEquals("ok", servers.signIn("1390024" + String.format("%04d", ++phones)));
        // The pages check typed input against this record. The accepted tail "1231002X" is the
        // last eight characters of this ID number.
        backend.registerRealName(PassportFacade.getCurrentUser().getLoginResponse().cookieQencry, "张三丰", "11010519491231002X");
    }

    /** The user's appeal as the stand-in answers it to YouthApi. */
    private static JSONObject appeal() throws Exception {
        // Turns the callback into a blocking call. Every branch sets the reference, so the wait
        // ends on errors too. The empty object left by an error has no "data" key, so
        // getJSONObject throws and fails the test.
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        YouthApi.queryAppealStatus2(new ApiCallback<JSONObject>() {
            public void onSuccess(JSONObject value) { answer.set(value); }
            public void onError(String code, String msg) { answer.set(new JSONObject()); }
            public void onFailure(Object error) { answer.set(new JSONObject()); }
        });
        assertTrue(AccountTestSdk.await(() -> answer.get() != null));
        return answer.get().getJSONObject("data");
    }

    private void open(int action, Bundle bundle) {
        PbUiHelper.startPhoneAccountActivity(app, action, bundle, false, -1, false);
        // getNextStartedActivity returns the intent PbUiHelper started. setup() runs the activity
        // to resumed, so the first page exists before any lookup.
        activity = Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private <V extends View> V find(int id) {
        // Searches only the current page's view. The same id, psdk_et_phone_num, is the card field
        // on the identity page and the phone field on the appeal page.
        return activity.getCurrentPage().getView().findViewById(id);
    }

    private void assertToast(int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void identityPageLeadsToTheAppealWhichTakesPhoneAndCardPicture() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("youth_json_data", appeal().toString());
        open(51, bundle);
        assertEquals(AccountPageType.YOUTH_VERIFY_PAGE.ordinal(), activity.getCurrentPageId());
        EditText name = find(R.id.psdk_et_realname);
        EditText card = find(R.id.psdk_et_phone_num);
        View next = find(R.id.psdk_tv_next);
        // A tail alone leaves the button off until a name is typed.
        card.setText("1231002X");
        assertFalse("no name yet", next.isEnabled());
        // A one-character name enables the button, but the click is refused with the name toast.
        name.setText("张");
        next.performClick();
        assertToast(R.string.psdk_please_enter_corrent_name);
        name.setText("张三丰");
        // Seven characters are one short of a tail, so the click gets the tail toast.
        card.setText("1231002");
        next.performClick();
        assertToast(R.string.psdk_please_enter_corrent_tail_identity);
        card.setText("1231002X");
        next.performClick();
        assertTrue(AccountTestSdk.await(() -> activity.getCurrentPageId() == AccountPageType.YOUTH_APPEAL_PAGE.ordinal()));
        // Only the last character of the stored name is shown; the others become asterisks.
        assertEquals("**丰", this.<TextView>find(R.id.psdk_tv_realname).getText().toString());

        EditText phone = find(R.id.psdk_et_phone_num);
        TextView submit = find(R.id.psdk_tv_submit_check);
        submit.performClick();
        assertToast(R.string.psdk_please_enter_corrent_phone_num);
        phone.setText("13900240000");
        // A valid phone alone does not enable submit; the card picture is also required.
        assertFalse("no picture yet", submit.isEnabled());

        TestCamera.install(app);
        find(R.id.psdk_click_upload_tv).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.avatar_popup_menu_choice_one).performClick();
        // The first popup item asks for a capture. The capture answer comes before the crop
        // answer, in the order the page asks for them.
        TestCamera.answerWithPicture(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        TestCamera.answerWithPicture(activity, TestCamera.CROP);
        assertTrue("the picture is uploaded", AccountTestSdk.await(submit::isEnabled));
        // Even with the picture present, a seven-digit number is refused when submit is clicked.
        phone.setText("1390024");
        submit.performClick();
        assertToast(R.string.psdk_please_enter_corrent_phone_num);
        phone.setText("13900240000");
        submit.performClick();

        assertTrue(AccountTestSdk.await(() -> dialogSays("appeal submitted")));
        // Reads the status back through YouthApi, which shows the appeal reached the backend.
        assertEquals("submitted", appeal().getString("status"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(AccountTestSdk.await(activity::isFinishing));
    }

    @Test
    public void cardTailPageHandsTheYouthSettingsAToken() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("youth_page_type", 2);
        bundle.putString("youth_json_data", appeal().toString());
        open(50, bundle);
        // Lets an ACTION_VIEW intent with this scheme resolve in the shadow package manager, so
        // the route the page starts is recorded.
        IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
        route.addCategory(Intent.CATEGORY_DEFAULT);
        route.addDataScheme("iqiyi");
        ComponentName settings = new ComponentName(app, "host.YouthSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, route);

        EditText tail = find(R.id.psdk_et_tail_identity_card);
        View submit = find(R.id.psdk_tv_tail_submit);
        // Any eight characters enable the button. The tail is only compared with the record on
        // click, and this one is refused.
        tail.setText("123456X8");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertToast(R.string.psdk_please_enter_corrent_tail_identity);
        tail.setText("1231002X");
        submit.performClick();

        assertTrue(AccountTestSdk.await(activity::isFinishing));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("iqiyi://router/youth_model_set", started.getDataString());
        assertFalse(started.getExtras().get("token").toString().isEmpty());
    }

    private boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts, so a dismissed earlier dialog cannot end the wait.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        // Depth-first search of the view tree. startsWith lets the text continue after the
        // expected words.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
