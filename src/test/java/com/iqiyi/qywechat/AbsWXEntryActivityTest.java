/*
 * Exercises the WeChat callback Activity's onResp with a receiver registered for the result
 * action, counting each local broadcast it sends. For a mini-program response, the extMsg is
 * parsed for token, status and order number, which become extras on the broadcast. Text that is
 * not JSON still produces one broadcast. Other response types, and null, send nothing and only
 * finish the Activity.
 */
package com.iqiyi.qywechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The WeChat callback Activity: a mini-program result comes back as a local broadcast. */
// The WeChat SDK's classes carry no stack maps; loading them through Robolectric's instrumenting
// class loader gives them the frames the JVM verifier needs.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
@RunWith(RobolectricTestRunner.class)
public class AbsWXEntryActivityTest {
    // Broadcast Intents in arrival order; JUnit builds a new test instance for every test, so each
    // test starts with an empty list.
    private final List<Intent> received = new ArrayList<>();
    private AbsWXEntryActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        WXConfig.getInstance().init(app, "wx0123456789abcdef", false);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(WXConstants.ACTION_WX_RESULT));
        // Only create() is run, not the full lifecycle, so the tests call onResp directly on an
        // Activity that was never resumed.
        activity = Robolectric.buildActivity(AbsWXEntryActivity.class, new Intent()).create().get();
    }

    // openId is fixed; only extMsg varies between tests, and the order fields are expected to come
    // from it.
    private static WXLaunchMiniProgram.Resp miniProgramResp(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        resp.openId = "open-1";
        return resp;
    }

    @Test
    public void miniProgramResultIsBroadcastWithItsOrder() {
        activity.onResp(miniProgramResp("{\"token\":\"t-9\",\"status\":\"paid\",\"orderNumber\":\"A100\"}"));
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must be
        // idled before the receiver has run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        Intent result = received.get(0);
        assertEquals("t-9", result.getStringExtra("token"));
        assertEquals("paid", result.getStringExtra("status"));
        assertEquals("A100", result.getStringExtra("orderNumber"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultThatIsNotJsonIsStillBroadcastWithoutOrder() {
        // With text that cannot be parsed, the broadcast still goes out, only without the parsed
        // extras.
        activity.onResp(miniProgramResp("not json"));
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertNull(received.get(0).getStringExtra("orderNumber"));
    }

    @Test
    public void otherResponsesOnlyCloseThePage() {
        activity.onResp(new SendAuth.Resp());
        // A null response is handled like an unknown type: no broadcast, just finish.
        activity.onResp(null);
        ShadowLooper.idleMainLooper();

        assertTrue(received.isEmpty());
        assertTrue(activity.isFinishing());
        // finish() only marks the Activity as finishing; nothing drives it on to destroyed, so
        // isDestroyed stays false.
        assertFalse(activity.isDestroyed());
    }
}
