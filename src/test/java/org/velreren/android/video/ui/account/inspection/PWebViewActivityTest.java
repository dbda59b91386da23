/*
 * Checks the domain check in PWebViewActivity. One domain entry is written to the PassportPrefs
 * whitelist, then the modify-phone page is opened through PassportHelper. The test reads the
 * page's title bar and, through Robolectric's WebView shadow, the WebView's last loaded URL. A URL
 * on a domain outside the list finishes the page without loading anything.
 */
package org.velreren.android.video.ui.account.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.helper.PassportHelper;

import psdk.view.PTB;

/**
 * The passport H5 page: the account center's "change phone" link opens it with its title and
 * loads the page of a trusted domain (one the login switch config lists); any other domain is
 * refused and the page closes without loading it.
 */
@RunWith(RobolectricTestRunner.class)
public class PWebViewActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void trustedPassportPageLoadsAndAStrangeDomainIsRefused() throws Exception {
        Application app = AccountTestSdk.startSdk();
        // The whitelist is written before any page is built, so it is in place when the page
        // checks its URL. The modify-phone URL below, on host m.passport.example, falls under this
        // entry.
        PassportPrefs.setWebViewUrlListWhite(".passport.example");

        PassportHelper.openModifyPhoneWebPage(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        PWebViewActivity page = Robolectric.buildActivity(PWebViewActivity.class, started).setup().get();
        PTB title = page.findViewById(R.id.phoneTitleLayout);
        assertEquals(app.getString(R.string.psdk_modify_phone_num_title), title.getCenterTv().getText().toString());
        WebView web = page.findViewById(R.id.jssdkWebview);
        // Only the prefix is compared, so anything appended after the path does not affect the
        // assertion.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://m.passport.example/user.html"));

        // This host is outside the listed entry. The page finishes during setup, and its WebView's
        // last loaded URL stays null.
        PWebViewActivity.start(app, "https://login.other.example.org/fake.html");
        PWebViewActivity strange = Robolectric.buildActivity(PWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(strange.isFinishing());
        assertNull(shadowOf((WebView) strange.findViewById(R.id.jssdkWebview)).getLastLoadedUrl());
    }
}
