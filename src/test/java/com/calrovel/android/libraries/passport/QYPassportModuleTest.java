/*
 * Calls the QYPassport native module the way JS would, after MainApplication.initSdks has run
 * against loopback servers. Native events reaching JS are collected by JsSide. The main test runs
 * a full sequence: the popup opens when signed out, a server-side sign-in produces a user update
 * event, the profile is edited and read back, and launchLogin then returns that user without
 * opening anything. Logout ends the session. A second test checks that links in passport text open
 * the app's web page.
 */
package com.calrovel.android.libraries.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.JsSide;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;


/**
 * QYPassport from JS, after the start: launchLogin opens the login popup, a sign-in reaches JS as
 * QYPassportEventUserUpdate through the app's passport callback, logout signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class QYPassportModuleTest {
    private LoopbackServers servers;
    private MainApplication app;
    private JsSide js;
    private NativeModule passport;

    @Before
    public void setUp() throws Exception {
        // The loopback servers are started before initSdks, and tearDown stops them after every
        // test.
        servers = new LoopbackServers();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        js = new JsSide(app);
        // The module is looked up by the name JS uses for it.
        passport = js.appModules().get("QYPassport");
        // What the init_QyModules broadcast runs (StartTest goes through the broadcast).
        app.initSdks();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private ReadableMap awaitUserUpdate() throws InterruptedException {
        // This polls for up to about 10 seconds, idling the main looper so that posted event
        // dispatches run.
        for (int i = 0; i < 1000 && lastUserUpdate() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return lastUserUpdate();
    }

    /**
     * If several user updates were sent, the last one wins.
     */
    private ReadableMap lastUserUpdate() {
        ReadableMap user = null;
        for (JsSide.Event event : js.events) {
            if ("QYPassportEventUserUpdate".equals(event.name)) {
                user = (ReadableMap) event.data;
            }
        }
        return user;
    }

    /**
     * A null success becomes "success" and any other value is turned into its string. Failures are
     * prefixed with "failed " so they never equal the expected value.
     */
    private static <T> ResponseCallback<T> done(AtomicReference<String> result) {
        return new ResponseCallback<T>() {
            public void onSuccess2(T data) { result.set(data == null ? "success" : String.valueOf(data)); }
            public void onFailure(Object error) { result.set("failed " + error); }
        };
    }

    @Test
    public void launchLoginOpensThePopupThenTheSignedInUserGoesToJsAndLogoutSignsOut() throws Exception {
        JsSide.call(passport, "launchLogin", 1, null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(LiteAccountActivity.class.getName(), popup.getComponent().getClassName());
        // The action id given to launchLogin is passed on unchanged as the popup's actionid.
        assertEquals(1, popup.getIntExtra("actionid", 0));
        assertFalse(Robolectric.buildActivity(LiteAccountActivity.class, popup).setup().get().isFinishing());

        assertEquals("ok", servers.signIn("13800138000"));
        ReadableMap user = awaitUserUpdate();
        // The event's userId must be the uid of the user the SDK now holds.
        assertEquals(PassportFacade.getCurrentUser().getLoginResponse().getUid(), user.getString("userId"));
        assertTrue(user.getBoolean("isLogin"));

        // A nickname, gender and picture saved on the profile, and the user read again.
        AtomicReference<String> saved = new AtomicReference<>();
        // The nickname and gender are set here. The gender value "1" is what JS is later expected
        // to receive unchanged.
        AccountApi.updateInfo("LanternFox", "1", null, null, null, null, done(saved));
        assertEquals("success", LoopbackServers.await(saved));
        AtomicReference<String> iconSaved = new AtomicReference<>();
        AccountApi.uploadPicture("https://pic.example/fox.jpg", done(iconSaved));
        assertEquals("success", LoopbackServers.await(iconSaved));
        AtomicReference<String> reread = new AtomicReference<>();
        // Re-reading the user loads the saved profile into the current user, which the next
        // launchLogin then reports.
        PassportLoginManager.getInstance().refreshUserWithCallback("", false, TestPassport.result(reread));
        assertEquals("ok", LoopbackServers.await(reread));

        // Signed in: launchLogin hands JS the user at once and opens nothing.
        js.events.clear();
        JsSide.call(passport, "launchLogin", 1, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        ReadableMap shown = lastUserUpdate();
        assertEquals(user.getString("userId"), shown.getString("userId"));
        // The cookie handed to JS must be a session that the passport server maps to the same uid.
        assertEquals(shown.getString("userId"), servers.passport.uidOfSession(shown.getString("cookie")));
        assertEquals("LanternFox", shown.getString("nickname"));
        assertEquals("1", shown.getString("gender"));
        assertEquals("https://pic.example/fox.jpg", shown.getString("avatar"));
        // The account is the sign-in phone with its middle four digits masked.
        assertEquals("138****8000", shown.getString("account"));
        assertTrue(shown.getBoolean("isLogin"));

        JsSide.call(passport, "logout");
        assertFalse(PassportFacade.isLoggedIn());
    }

    @Test
    public void aLinkOnAPassportPageOpensTheWebPageThroughTheAppsCallback() {
        TextView text = new TextView(app);
        // The anchor becomes a ClickableSpan. Clicking the first span should open PWebViewActivity
        // through the app's callback, with the link's address in H5URL.
        StringUtils.setHtmlTextWithLinks(text, "Read the <a href=\"https://example.com/terms\">terms</a>", Color.BLUE);
        Spanned shown = (Spanned) text.getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/terms", page.getStringExtra("H5URL"));
    }
}
