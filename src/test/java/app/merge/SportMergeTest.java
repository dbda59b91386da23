package app.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.pingback.collector.LoopbackCollector;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

/**
 * A phone the sports app registered on its own: the SMS login's account check answers P02040,
 * the login page opens the merge page, and the merge page's confirmation (the SMS code the phone
 * received) signs the merged user in, against the passport backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SportMergeTest {
    private static PassportBackend backend;
    private static LoopbackCollector collector;
    private PBActivity page;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = new PassportBackend();
        System.setProperty("passport.base.url", backend.start());
        collector = new LoopbackCollector().start();
        System.setProperty("pingback.host", collector.url());
    }

    @AfterClass
    public static void stopServers() {
        backend.stop();
        collector.stop();
        System.clearProperty("passport.base.url");
        System.clearProperty("pingback.host");
    }

    @Before
    public void startPassport() {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        PassportInit.initDB(app);
        PassportInit.init(app, null);
        PassportFacade.logout();
        page = Robolectric.buildActivity(PBActivity.class).setup().get();
    }

    @After
    public void signOut() {
        PassportFacade.logout();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /** The SMS page's account check (LiteSmsLoginUI, AbsGetSmsCodeUI): what its failure says, or "ok". */
    private static Object checkAccount(String phone) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        PassportApiHelper.checkAccount("86", phone, new ResponseCallback<Boolean>() {
            public void onSuccess2(Boolean ok) { result.set("ok"); }
            public void onFailure(Object error) { result.set(error); }
        });
        return await(result);
    }

    /** The code the merge page has the server send to the phone. */
    private static String codeOnThePhone(String phone) throws InterruptedException {
        final AtomicReference<String> sent = new AtomicReference<>();
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            public void onSuccess() { sent.set("sent"); }
            public void onNeedVerify(String code, String msg) { sent.set(code); }
            public void onFailure(String code, String msg) { sent.set(code); }
            public void onError(Object error) { sent.set("network"); }
        });
        assertEquals("sent", await(sent));
        return backend.sentCode("86", phone);
    }

    private ShadowActivity.IntentForResult openMergePage(String phone) throws InterruptedException {
        backend.sportsAccount("86", phone);
        assertEquals("P02040", checkAccount(phone));
        assertTrue(SportMergeHelper.tryStartMerge(page, null, "P02040", 2));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void sportsPhoneIsMergedOnTheMergePageAndSignedIn() throws Exception {
        ShadowActivity.IntentForResult merge = openMergePage("13900020001");
        assertEquals(7000, merge.requestCode);
        String url = merge.intent.getStringExtra("H5URL");
        assertTrue(url, url.contains("from=app&mergeToken=") && url.contains("&type=1&loginType=2&phone=139****0001&area=86"));

        SportMergeHelper.handleMergeResult(page, Activity.RESULT_OK, new Intent().putExtra("authCode", codeOnThePhone("13900020001")));
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(page.isFinishing());
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals("ok", checkAccount("13900020001"));
    }

    @Test
    public void cancelledOrRefusedMergeLeavesTheUserOut() throws Exception {
        openMergePage("13900020002");
        SportMergeHelper.handleMergeResult(page, Activity.RESULT_CANCELED, null);
        assertFalse(PassportFacade.isLoggedIn());

        codeOnThePhone("13900020002");
        SportMergeHelper.handleMergeResult(page, Activity.RESULT_OK, new Intent().putExtra("authCode", "000000x"));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(page.isFinishing());
        assertFalse(PassportFacade.isLoggedIn());
        assertFalse("other codes are the page's own", SportMergeHelper.tryStartMerge(page, null, "P00180", 2));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
