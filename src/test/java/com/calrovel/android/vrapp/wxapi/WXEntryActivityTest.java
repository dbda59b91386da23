/*
 * Checks the Activity the WeChat SDK answers through, after the app's own SDK start against
 * loopback servers. A login answer passed to onResp must come out as exactly one local broadcast
 * that carries the code and the error code, and the Activity must close. A mini-program answer
 * must close it too. Each test gets fresh servers, whose system properties tearDown clears again.
 */
package com.calrovel.android.vrapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The Activity WeChat starts: its login answer reaches the passport pages as the GET_WX_CODE broadcast. */
// The WeChat SDK's classes carry no stack maps: Robolectric's class loader gives them frames.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private LoopbackServers servers;

    @Before
    public void setUp() throws Exception {
        // The servers are built before initSdks because their constructor sets the system
        // properties that lead the SDKs to them; built after, the SDKs would start without those
        // settings.
        servers = new LoopbackServers();
        ((MainApplication) RuntimeEnvironment.getApplication()).initSdks();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void weChatLoginCodeIsHandedToThePassportPages() {
        // Registered before the Activity exists, so no broadcast sent during create() or onResp is
        // missed; every delivery is kept, so a duplicate shows up in the size check.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        // Only create() runs, and onResp is then called directly, in place of the WeChat app's
        // answering intent.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.errCode = 0;
        activity.onResp(resp);
        // LocalBroadcastManager delivers through a handler on the main looper, so received stays
        // empty until the looper is idled.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals("wx-code-1", received.get(0).getStringExtra("code"));
        // The numeric errCode 0 arrives as the string extra "0", not as an int.
        assertEquals("0", received.get(0).getStringExtra("wx_error_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniProgramAnswerWithoutPluginParamsClosesThePage() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get();

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // The answer carries only extMsg; no looper idling follows, so the Activity must finish
        // inside onResp itself.
        resp.extMsg = "iqiyi://pay/wxmini/?token=t-1";
        activity.onResp(resp);

        assertTrue(activity.isFinishing());
    }
}
