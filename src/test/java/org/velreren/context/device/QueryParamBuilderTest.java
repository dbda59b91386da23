/*
 * Checks that QueryParamBuilder appends the app's common query parameters to a URL and builds the
 * wsc parameter map, both using the same qyid that QyContext reports. A fixed Android id is
 * written before each test so the id lookup has a value to work from. QyContext.init runs before
 * either builder call in each test.
 */
package org.velreren.context.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

@RunWith(RobolectricTestRunner.class)
public class QueryParamBuilderTest {

    /** The device's Android id, which the id kit derives the qyid from. */
    @Before
    public void deviceHasAnAndroidId() {
        // Writes into Robolectric's settings store before every test, so each test reads the same
        // Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void commonParamsCarryTheAppAndAStableQyid() {
        Context context = RuntimeEnvironment.getApplication();
        QyContext.init(context);

        // The existing "a=1" must survive next to the appended parameters, and the final argument
        // 0 is expected back as req_times "0".
        Uri first = Uri.parse(QueryParamBuilder.appendParams("http://iface2.api.example/views?a=1", context, 0));
        Uri second = Uri.parse(QueryParamBuilder.appendParams("http://iface2.api.example/views", context, 0));

        assertEquals("1", first.getQueryParameter("a"));
        assertEquals("qiyu_vr", first.getQueryParameter("app_k"));
        assertEquals("0", first.getQueryParameter("req_times"));
        String qyid = first.getQueryParameter("qyid");
        assertFalse(qyid == null || qyid.isEmpty());
        // Two separate calls carry the same qyid, and it equals QyContext.getQiyiId, so the id
        // stays the same from request to request.
        assertEquals(qyid, second.getQueryParameter("qyid"));
        assertEquals(qyid, QyContext.getQiyiId(context));
    }

    @Test
    public void aWscParamSetNamesTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        QyContext.init(context);
        java.util.Map<String, String> wsc = QueryParamBuilder.getWscParams(context);
        assertEquals(QyContext.getQiyiId(context), wsc.get("wsc_istr"));
        assertTrue(wsc.containsKey("wsc_ldt"));
    }
}
