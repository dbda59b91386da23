/*
 * Checks the three carrier prefetch helpers against a SIM whose line number is set through
 * Robolectric's telephony shadow. Every answer goes into one list in call order, and each position
 * is read with its carrier's own JSON keys. A blank China Mobile app key is shown to give null
 * answers rather than none.
 */
package com.iqiyi.pui.login.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.iqiyi.passportsdk.PassportConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.module.icommunication.Callback;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarrierPrefetchTest {
    private Application app;
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * Null answers are added too, so a call that answers with nothing still takes a slot in the
     * list.
     */
    private final Callback<JSONObject> collect = new Callback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject data) {
            results.add(data);
        }
    };

    /**
     * Runs before each test, so the app key cleared in the second test is set again for any test
     * that runs after it.
     */
    @Before
    public void simWithNumber() {
        app = RuntimeEnvironment.getApplication();
        // With "+8613812345678" the expected mask "138****5678" drops the +86 prefix, keeps the
        // first three and last four digits, and stars the four between them.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613812345678");
        PassportConfig.getInstance().cmccAppId = "300011";
        PassportConfig.getInstance().cmccAppKey = "cmcc-key";
    }

    @Test
    public void eachCarrierGivesTheSimNumberMasked() throws Exception {
        CmccPrefetchHelper.prefetchMobile(app, collect);
        UnicomPrefetchHelper.prefetchMobile(app, collect);
        TelecomPrefetchHelper.requestPreAuthCode(app, collect);
        // Answers are read only after the main looper is idled, so any answer posted to the main
        // thread is already in the list.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 is China Mobile, 1 is Unicom and 2 is Telecom, following the order of the calls
        // above.
        assertEquals(3, results.size());
        assertEquals("138****5678", results.get(0).getString("securityphone"));
        assertEquals("138****5678", results.get(1).getJSONObject("resultData").getString("mobile"));
        assertEquals("138****5678", results.get(2).getJSONObject("data").getString("number"));
        assertFalse(results.get(2).getJSONObject("data").getString("accessCode").isEmpty());
    }

    @Test
    public void chinaMobileAuthGivesAToken_andNoAppKeyGivesNoAnswer() throws Exception {
        CmccPrefetchHelper.authorize(app, collect);
        assertFalse(results.get(0).getString("token").isEmpty());

        // Both calls below must still reach the callback, with null, or get(1) and get(2) would
        // throw instead of passing.
        PassportConfig.getInstance().cmccAppKey = "";
        CmccPrefetchHelper.prefetchMobile(app, collect);
        CmccPrefetchHelper.authorize(app, collect);
        assertNull(results.get(1));
        assertNull(results.get(2));
    }
}
