/*
 * Walks the login popup with synthetic touches on a 360x740 dp configuration with native graphics,
 * so views get measured sizes and real window positions. The popup is started the way the
 * QYPassport JS module's launchLogin starts it, through JsSide after initSdks, with loopback
 * servers answering network calls. The shown helper checks that each listed control is visible,
 * non-empty and inside the decor view. The tap helper sends a down/up pair to a control's centre
 * through the activity and then settles TestPassport. The walk goes from the SMS page to the area
 * list, to the password page, back to the SMS page, and then closes.
 */
package org.velreren.android.video.ui.account.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.JsSide;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.lite.LitePhonePwdLoginUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;

/**
 * The login popup as the program opens it on a 360x740 dp phone, walked by touches: its SMS page,
 * the area list and the password page from it and back, then close. On each page the controls its
 * code uses are shown, have a size and lie inside the window; each touch lands on its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class LiteScreenWalkTest {
    /**
     * These are the controls the SMS page must show. PWD_PAGE shares the close, phone, region,
     * protocol and switch controls, and swaps the code fields for the password ones.
     */
    private static final int[] SMS_PAGE = {R.id.iv_close, R.id.tv_title, R.id.et_phone, R.id.phone_my_account_region_choice,
            R.id.et_areacode, R.id.tv_submit, R.id.tv_sms_login, R.id.psdk_cb_protocol_info, R.id.psdk_tv_protocol,
            R.id.psdk_change_left_tv, R.id.other_lite_way_view, R.id.psdk_frame_view};
    private static final int[] PWD_PAGE = {R.id.iv_close, R.id.et_phone, R.id.phone_my_account_region_choice, R.id.et_pwd,
            R.id.cb_show_passwd, R.id.tv_forget_pwd, R.id.tv_login, R.id.psdk_cb_protocol_info, R.id.psdk_tv_protocol,
            R.id.psdk_change_left_tv, R.id.other_lite_way_view, R.id.psdk_frame_view};

    @Test
    public void popupIsWalkedByTouchFromTheStart() throws Exception {
        // The servers are stopped in the finally block, so a failed assertion does not leave them
        // running.
        LoopbackServers servers = new LoopbackServers();
        try {
            MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
            JsSide js = new JsSide(app);
            app.initSdks();
            // The static send time is cleared so the SMS page does not resume a countdown left by
            // another test, which would keep the get-code button disabled.
            LiteSmsLoginUI.sendStartMillis = 0;
            JsSide.call(js.appModules().get("QYPassport"), "launchLogin", 1, null);
            Intent popup = shadowOf(app).getNextStartedActivity();
            // visible() attaches the window, so layout runs and the locations and touch dispatch
            // used below work.
            LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, popup).setup().visible().get();
            TestPassport.settle();
            shown(activity, SMS_PAGE);

            ((EditText) activity.findViewById(R.id.et_phone)).setText("13800138123");
            TextView getCode = activity.findViewById(R.id.tv_submit);
            // The label is captured before the tap. Once a code is asked for, the button is
            // disabled and shows different text.
            String word = getCode.getText().toString();
            tap(activity, R.id.tv_submit);
            TestPassport.settle();
            assertTrue("the code is asked for", !getCode.isEnabled() && !word.equals(getCode.getText().toString()));

            tap(activity, R.id.phone_my_account_region_choice);
            // The region control opens the area list for a result, and the test then builds that
            // list page itself.
            Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(AreaCodeListActivity.class.getName(), list.getComponent().getClassName());
            AreaCodeListActivity areas = Robolectric.buildActivity(AreaCodeListActivity.class, list).setup().visible().get();
            TestPassport.settle();
            shown(areas, new int[]{R.id.phoneTitleLayout, R.id.rv, R.id.indexBar});
            // This taps the second row currently laid out in the list. Picking a region finishes
            // the list.
            tap(areas, ((RecyclerView) areas.findViewById(R.id.rv)).getChildAt(1));
            assertTrue("a touched region is taken", areas.isFinishing());

            // The switch link swaps the fragment held in psdk_container from the SMS page to the
            // password page.
            tap(activity, R.id.psdk_change_left_tv);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.psdk_container) instanceof LitePhonePwdLoginUI);
            shown(activity, PWD_PAGE);

            TestPassport.pauseBeforeTap();
            tap(activity, R.id.psdk_change_left_tv);
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.psdk_container) instanceof LiteSmsLoginUI);
            shown(activity, SMS_PAGE);

            tap(activity, R.id.iv_close);
            assertTrue("the popup closes", activity.isFinishing());
        } finally {
            servers.stop();
        }
    }

    /**
     * Each control's window location is compared with the decor view's size. The assertion text
     * names the resource entry, position and size, so a failure shows where the control ended up.
     */
    private static void shown(Activity activity, int[] ids) {
        View root = activity.getWindow().getDecorView();
        for (int id : ids) {
            View v = activity.findViewById(id);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            String name = activity.getResources().getResourceEntryName(id) + " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
            assertTrue(name + " is shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " is inside the window", at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        }
    }

    /** A finger down and up at the control's centre, as the window gets it; the looper then runs. */
    private static void tap(Activity activity, int id) throws InterruptedException {
        tap(activity, activity.findViewById(id));
    }

    /**
     * The centre comes from the window location plus half the size: a control at 20,100 measuring
     * 200x40 is tapped at 120,120. Both events share the down time t, and the up follows 50 ms
     * later, well under the default long-press timeout. The events are recycled after dispatch,
     * and settling lets the click's posted work run.
     */
    private static void tap(Activity activity, View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        TestPassport.settle();
    }
}
