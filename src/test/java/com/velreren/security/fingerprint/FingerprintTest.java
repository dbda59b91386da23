/*
 * Drives the fingerprint module's dfp request against a local FingerprintApiServer. setUp points
 * the "fingerprint.api.base" system property at the server and clears FingerprintState's cached
 * fingerprint and config, and tearDown removes the property and stops the server.
 * requestThroughModule sends action 104 over the module bus and blocks on a latch until either
 * callback fires. The tests count the server's sign requests to tell how many stages a request
 * took and whether a stored dfp was reused.
 */
package com.velreren.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.velreren.security.fingerprint.api.FingerprintApiServer;
import com.velreren.security.fingerprint.request.Callback2;
import com.velreren.security.fingerprint.util.FingerprintState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.video.module.e.a.FingerprintEvent;
import org.velreren.video.module.icommunication.Callback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    /**
     * Module part of an event id; an action number is ORed into it, as in FINGERPRINT_MODULE |
     * 104.
     */
    private static final int FINGERPRINT_MODULE = 0x2C00000;
    private FingerprintApiServer api;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        api = new FingerprintApiServer(3600);
        System.setProperty("fingerprint.api.base", api.baseUrl());
        // Static state would otherwise carry a dfp from an earlier test and answer without any
        // request.
        FingerprintState.fingerprint = null;
        FingerprintState.config = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("fingerprint.api.base");
        api.stop();
    }

    private String requestThroughModule() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // An AtomicReference lets the test thread see the value set on the callback thread once
        // await returns.
        final AtomicReference<String> result = new AtomicReference<>();
        FingerprintEvent bean = new FingerprintEvent(FINGERPRINT_MODULE | 104);
        FingerprintModule.getInstance().sendDataToModule(bean, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                result.set(data);
                done.countDown();
            }

            @Override
            public void onFail(Object error) {
                // A failure comes back as text not starting with "dfp", so callers' startsWith
                // asserts fail and show it as the message.
                result.set("FAIL:" + error);
                done.countDown();
            }
        });
        // Fails after 20 s instead of hanging if neither callback fires.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    /** Action 104 on the module bus fetches a dfp from the API, stores it, and 101 reads it back. */
    @Test
    public void moduleBusRequestsDfpFromApi() throws Exception {
        String dfp = requestThroughModule();
        assertTrue(dfp, dfp.startsWith("dfp"));
        assertEquals(1, api.signRequests());
        // Clearing the in-memory copy makes action 101 read the dfp back from storage.
        FingerprintState.fingerprint = null;
        assertEquals(dfp, FingerprintModule.getInstance().getDataFromModule(new FingerprintEvent(FINGERPRINT_MODULE | 101)));
        // a stored, unexpired dfp is answered at once, without asking the API again
        assertEquals(dfp, requestThroughModule());
        // Still 1: the second request was answered from the stored value.
        assertEquals(1, api.signRequests());
    }

    /** 4202 asks for a new device's dfp at the same stage; 4203 ends the request without an answer. */
    @Test
    public void errorCodesFromApi() throws Exception {
        // The first sign gets 4202 and the request is sent once more, for 2 sign requests in all.
        api.failNextSign("4202");
        String dfp = requestThroughModule();
        assertTrue(dfp, dfp.startsWith("dfp"));
        assertEquals(2, api.signRequests());

        // Removes the dfp from preferences, the file and memory, so the next call must go to the
        // API.
        app.getSharedPreferences("default_sharePreference", 0).edit().clear().commit();
        new java.io.File(app.getFilesDir(), "finger/fingerprint").delete();
        FingerprintState.fingerprint = null;
        api.failNextSign("4203");
        final CountDownLatch done = new CountDownLatch(1);
        // With nothing stored, getDfpOrRequest returns "" at once and the request continues in the
        // background.
        assertEquals("", FingerprintManager.getInstance().getDfpOrRequest(app, new Callback2<String>() {
            @Override
            public void onFailure(String data) {
                done.countDown();
            }

            @Override
            public void onSuccess(String data) {
                done.countDown();
            }
        }));
        // Neither callback within 3 s: 4203 ends the request with no answer.
        assertTrue(!done.await(3, TimeUnit.SECONDS));
        // Third in total, counting the 2 from the first half.
        assertEquals(3, api.signRequests());
    }

    /**
     * Two failed sign requests lead to the third stage: the resolver IP list is fetched and kept,
     * and the request is sent again through the fingerprint DNS policy.
     */
    @Test
    public void thirdStageFetchesIpList() throws Exception {
        // Two 5001 failures, then a third, successful sign: 3 requests.
        api.failNextSigns("5001", 2);
        String dfp = requestThroughModule();
        assertTrue(dfp, dfp.startsWith("dfp"));
        assertEquals(3, api.signRequests());
        // One stored IP, the loopback address the local server listens on.
        assertEquals(1, com.velreren.security.fingerprint.util.FingerPrintUtils.getDnsIpCount(app));
        assertEquals("127.0.0.1", com.velreren.security.fingerprint.util.FingerPrintUtils.getIpAt(app, 0));
    }

    /** With the IP list stored already, the third stage sends the request through it. */
    @Test
    public void thirdStageUsesStoredIpList() throws Exception {
        // The count and list are stored before the request, so the third stage has nothing to
        // fetch.
        com.velreren.security.fingerprint.util.FingerPrintUtils.saveDnsIpCount(app, 1);
        com.velreren.security.fingerprint.util.FingerPrintUtils.saveDnsIpList(app, java.util.Collections.singletonList("127.0.0.1"));
        api.failNextSigns("5001", 2);
        String dfp = requestThroughModule();
        assertTrue(dfp, dfp.startsWith("dfp"));
        assertEquals(3, api.signRequests());
    }

    /** An expired stored dfp is not used: getDfp gives "" until a new one is fetched. */
    @Test
    public void expiredDfpIsNotUsed() throws Exception {
        // TTL "10" with a last fetch 20000 ms ago makes the stored "old" dfp count as expired.
        app.getSharedPreferences("default_sharePreference", 0).edit()
                .putString("DFP_DEV_FP", "old").putString("DFP_TTL", "10")
                .putString("DFP_FP_EXP_TIME", "0")
                .putString("DFP_LAST_GET_TIME", String.valueOf(System.currentTimeMillis() - 20000)).commit();
        assertEquals("", FingerprintManager.getInstance().getDfp(app));
        String dfp = requestThroughModule();
        // A new dfp is fetched, not the expired one.
        assertTrue(!dfp.equals("old") && dfp.startsWith("dfp"));
    }
}
