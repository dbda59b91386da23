/*
 * Covers both directions of logging in through a sibling app. On the asking side,
 * InterflowActivity is launched from a plain caller activity, with a sibling package installed in
 * the package-manager shadow and all signatures allowed. It starts the sibling's
 * InterflowTransferActivity for a result, carrying a numeric key, and the test returns a token
 * sealed by InterflowTokenHelper through newIntent. On the answering side,
 * InterflowTransferActivity is created with a calling package and either answers with TOKEN_FAILED
 * or forwards to the account page. SignChecker's allow-all flag is static, so it is reset after
 * each test.
 */
package org.velreren.android.video.ui.account.interflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.InterflowTokenHelper;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.psdk.base.PassportFacade;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.AccountTestSdk;

/**
 * Login through a sibling app, as the other-ways bar opens it (InterflowActivity.launchWithBundle):
 * the sibling's authorization is opened with a fresh login key, and the token it hands back sealed
 * with that key logs its user in here; a token that does not open is refused. On the answering
 * side, only an asking app whose signature is trusted reaches the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class InterflowLoginTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    /**
     * Without this reset, a test that set allow-all would leave signatures trusted for the next
     * test, and the stranger case would no longer be refused.
     */
    @After
    public void trustSignaturesAgain() {
        SignChecker.setAllowAll(false);
    }

    /**
     * The sibling package must be installed and signatures allowed before launching, as the page
     * asks the sibling only when both hold. The page is built from the intent the throwaway caller
     * started, and the returned controller has already run setup.
     */
    private static ActivityController<InterflowActivity> openFromTheOtherWaysBar() {
        SignChecker.setAllowAll(true);
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.qiyi.video";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InterflowActivity.launchWithBundle(caller, new Bundle(), null);
        return Robolectric.buildActivity(InterflowActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    /**
     * The sealed token is wrapped in an InterflowObj under the same extra key that the answering
     * side uses for its reply.
     */
    private static Intent answer(String sealedToken) {
        InterflowObj obj = new InterflowObj();
        obj.interflowToken = sealedToken;
        return new Intent().putExtra("EXTRA_INTERFLOW_OBJ", obj);
    }

    @Test
    public void siblingTokenSealedWithTheKeyLogsItsUserIn() throws Exception {
        AccountTestSdk.startSdk();
        // The token is issued for a real user, and that user is then logged out. The token
        // therefore carries an account while the app starts signed out.
        String token = AccountTestSdk.backend.issueToken(AccountTestSdk.signIn("13900139001"));
        PassportFacade.logout();
        assertFalse(PassportFacade.isLoggedIn());

        ActivityController<InterflowActivity> page = openFromTheOtherWaysBar();
        ShadowActivity.IntentForResult asked = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals("com.qiyi.video", asked.intent.getComponent().getPackageName());
        assertEquals(InterflowTransferActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The key arrives as a decimal string extra. Sealing with key + 1 produces a token that
        // must not open.
        long key = Long.parseLong(asked.intent.getStringExtra("EXTRA_INTERFLOW_KEY"));

        // newIntent delivers the answer to the running page. A refused token finishes the page and
        // leaves no one logged in.
        page.newIntent(answer(InterflowTokenHelper.sealInterflowToken(token, key + 1)));
        final InterflowActivity refused = page.get();
        assertTrue(AccountTestSdk.await(refused::isFinishing));
        assertFalse("a token sealed with another key is refused", PassportFacade.isLoggedIn());

        // A new page issues a new key, so the key is read again rather than reused from the first
        // page.
        page = openFromTheOtherWaysBar();
        key = Long.parseLong(shadowOf(page.get()).getNextStartedActivityForResult().intent.getStringExtra("EXTRA_INTERFLOW_KEY"));
        page.newIntent(answer(InterflowTokenHelper.sealInterflowToken(token, key)));
        assertTrue(AccountTestSdk.await(PassportFacade::isLoggedIn));
        final InterflowActivity done = page.get();
        assertTrue(AccountTestSdk.await(done::isFinishing));
        PassportFacade.logout();
    }

    @Test
    public void aSignedInUserIsNotSentToTheSiblingsAuthorization() throws Exception {
        AccountTestSdk.startSdk();
        AccountTestSdk.signIn("13900139002");
        assertTrue(PassportFacade.isLoggedIn());

        // A signed-in user makes the page finish during setup without starting the sibling's
        // authorization.
        InterflowActivity page = openFromTheOtherWaysBar().get();
        assertTrue(page.isFinishing());
        // The last launch for a result is the bar's own start of the page unless the page asked the sibling.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // The intent for a result found here must therefore belong to a package other than the
        // sibling's.
        assertFalse("com.qiyi.video".equals(asked.intent.getComponent().getPackageName()));
        PassportFacade.logout();
    }

    /**
     * The caller's package goes under EXTRA_INTERFLOW_PARAM, along with a fixed key "42".
     */
    private static Intent askedBy(String caller) {
        return new Intent().putExtra("EXTRA_INTERFLOW_PARAM", caller).putExtra("EXTRA_INTERFLOW_KEY", "42");
    }

    @Test
    public void askingAppIsForwardedOnlyWhenItsSignatureIsTrusted() throws Exception {
        Application app = AccountTestSdk.startSdk();
        // The calling package is set before create() so it is in place when the activity reads it
        // on creation.
        ActivityController<InterflowTransferActivity> stranger = Robolectric.buildActivity(InterflowTransferActivity.class, askedBy("com.stranger.app"));
        shadowOf(stranger.get()).setCallingPackage("com.stranger.app");
        stranger.create();
        // An untrusted caller gets an answer sent straight back to its own InterflowActivity,
        // carrying TOKEN_FAILED, and the transfer page finishes.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("com.stranger.app", answer.getComponent().getPackageName());
        assertEquals(InterflowActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(InterflowTokenHelper.TOKEN_FAILED, ((InterflowObj) answer.getSerializableExtra("EXTRA_INTERFLOW_OBJ")).interflowToken);
        assertTrue(stranger.get().isFinishing());

        // With all signatures allowed, the sibling is forwarded to the account page, flagged as
        // coming from the author page and carrying its package name.
        SignChecker.setAllowAll(true);
        ActivityController<InterflowTransferActivity> sibling = Robolectric.buildActivity(InterflowTransferActivity.class, askedBy("com.qiyi.video"));
        shadowOf(sibling.get()).setCallingPackage("com.qiyi.video");
        sibling.create();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals("org.velreren.android.video.ui.account.PhoneAccountActivity", forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("KEY_FROM_AUTHOR_PAGE", false));
        assertEquals("com.qiyi.video", forwarded.getStringExtra("EXTRA_INTERFLOW_PARAM"));
    }
}
