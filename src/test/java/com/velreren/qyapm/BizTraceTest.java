/*
 * Runs the APM agent against a local CollectorServer, pointing the agent at it through a system
 * property that is set before each test and cleared after it. The first test dispatches business
 * traces before and after QyApm.start. It checks that the report reaching the collector under
 * "/qos" holds only post-start traces, as "bizlink" records tagged with the app's package. The
 * second test sends a debug trace directly and looks for its "/qos_dbg" report. MMKV is replaced
 * by ShadowMMKV, with its package instrumented.
 */
package com.velreren.qyapm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velreren.qyapm.agent.android.QyApm;
import com.velreren.qyapm.agent.android.biztrace.BizTraceManager;
import com.velreren.qyapm.agent.android.deliver.DebugTraceDeliver;
import com.velreren.qyapm.agent.android.storage.MmkvLoader;
import com.velreren.qyapm.collector.CollectorServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class BizTraceTest {
    private CollectorServer collector;

    @Before
    public void setUp() throws Exception {
        collector = new CollectorServer();
        // Set before any trace is sent so uploads reach this test's own server.
        System.setProperty("qyapm.collector.base", collector.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("qyapm.collector.base");
        // Clearing the property and stopping the server in each test keeps one test's reports from
        // reaching the next test's collector.
        collector.stop();
    }

    /**
     * Builds one trace map; apart from tbizid, only berrno varies, with 0 and 5 used in the first
     * test.
     */
    private static HashMap<String, Object> trace(String bizId, long berrno) {
        HashMap<String, Object> t = new HashMap<>();
        t.put("tbizid", bizId);
        t.put("berrno", berrno);
        t.put("host", "passport.example");
        t.put("path", "/login");
        t.put("code", "200");
        return t;
    }

    /**
     * Nothing is reported before the agent starts; once started, stored traces are flushed on the
     * next trace and the collector gets them as business-link records with the app's fields.
     */
    @Test
    public void tracesReachCollectorAfterStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BizTraceManager.getInstance().dispatchTrace(trace("before-start", 0));
        // Gives the agent time to act on the pre-start trace, so that any report of it would reach
        // the collector and fail the final check.
        Thread.sleep(300);

        QyApm.start(app);
        MmkvLoader.init(app);
        MmkvLoader.loaded = true; // the native store stands in as ShadowMMKV
        BizTraceManager.getInstance().dispatchTrace(trace("login", 0));
        Thread.sleep(300);
        BizTraceManager.getInstance().dispatchTrace(trace("login", 5));

        // Waits up to 10000 ms for the first report; only that report and its first record are
        // checked.
        List<CollectorServer.Report> reports = collector.await(1, 10000);
        assertFalse(reports.isEmpty());
        CollectorServer.Report report = reports.get(0);
        assertEquals("/qos", report.path);
        JSONArray records = new JSONArray(report.msg);
        JSONObject record = records.getJSONObject(0);
        assertEquals("bizlink", record.getString("ct"));
        assertEquals("login", record.getString("tbizid"));
        // The record's qyidv2 field is expected to hold the app's package name.
        assertEquals(app.getPackageName(), record.getString("qyidv2"));
        // Passing report.msg as the message puts the whole payload into the failure text.
        assertTrue(report.msg, !report.msg.contains("before-start"));
    }

    /** A debug trace's error message and response reach the collector as they were written. */
    @Test
    public void debugTraceTextKeepsItsPlusSigns() throws Exception {
        DebugTraceDeliver.send("login", "1", "a+b failed", "x+y", null, null);
        JSONObject record = null;
        // Each await(n, …) result is indexed at n - 1, so the loop looks at the first, second and
        // third report in turn until one came to a path ending in "/qos_dbg".
        for (int n = 1; record == null && n <= 3; n++) { // skips a late report of another case
            CollectorServer.Report report = collector.await(n, 10000).get(n - 1);
            if (report.path.endsWith("/qos_dbg")) record = new JSONArray(report.msg).getJSONObject(0);
        }
        // Plus signs are used because form-style URL decoding turns '+' into a space; both fields
        // must come back unchanged.
        assertEquals("a+b failed", record.getString("errmsg"));
        assertEquals("x+y", record.getString("resp"));
    }
}
