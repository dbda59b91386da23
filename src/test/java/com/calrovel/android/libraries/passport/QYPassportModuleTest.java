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
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        servers = new LoopbackServers();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        js = new JsSide(app);
        passport = js.appModules().get("QYPassport");
        // What the init_QyModules broadcast runs (StartTest goes through the broadcast).
        app.initSdks();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private ReadableMap awaitUserUpdate() throws InterruptedException {
        for (int i = 0; i < 1000 && lastUserUpdate() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return lastUserUpdate();
    }

    private ReadableMap lastUserUpdate() {
        ReadableMap user = null;
        for (JsSide.Event event : js.events) {
            if ("QYPassportEventUserUpdate".equals(event.name)) {
                user = (ReadableMap) event.data;
            }
        }
        return user;
    }

    @Test
    public void launchLoginOpensThePopupThenTheSignedInUserGoesToJsAndLogoutSignsOut() throws Exception {
        JsSide.call(passport, "launchLogin", 1, null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(LiteAccountActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(1, popup.getIntExtra("actionid", 0));
        assertFalse(Robolectric.buildActivity(LiteAccountActivity.class, popup).setup().get().isFinishing());

        assertEquals("ok", servers.signIn("13800138000"));
        ReadableMap user = awaitUserUpdate();
        assertEquals(PassportFacade.getCurrentUser().getLoginResponse().getUid(), user.getString("userId"));
        assertTrue(user.getBoolean("isLogin"));

        // Signed in: launchLogin hands JS the user at once and opens nothing.
        js.events.clear();
        JsSide.call(passport, "launchLogin", 1, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(user.getString("userId"), lastUserUpdate().getString("userId"));

        JsSide.call(passport, "logout");
        assertFalse(PassportFacade.isLoggedIn());
    }

    @Test
    public void aLinkOnAPassportPageOpensTheWebPageThroughTheAppsCallback() {
        TextView text = new TextView(app);
        StringUtils.setHtmlTextWithLinks(text, "Read the <a href=\"https://example.com/terms\">terms</a>", Color.BLUE);
        Spanned shown = (Spanned) text.getText();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(text);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/terms", page.getStringExtra("H5URL"));
    }
}
