package com.iqiyi.passportsdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.calrovel.android.vrapp.wxapi.WXEntryActivity;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.pui.lite.LiteOwvView;
import com.iqiyi.pui.lite.LiteReSnsLoginUI;
import com.iqiyi.pui.login.third.QQAuthActivity;
import com.iqiyi.pui.login.third.ThirdLoginHolder;
import com.iqiyi.pui.login.third.WbAuthActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.ui.helper.PbUiHelper;

/**
 * Third-party SDK login after the program's start, with WeChat, QQ and Weibo on the phone: WeChat's
 * answer reaches WXEntryActivity with a code, QQ's app answers QQ's SDK with an open id and token,
 * Weibo's with a token and uid; the passport stand-in on 127.0.0.1 signs the third-party user's
 * account in by that user's id.
 */
// The WeChat SDK's classes carry no stack maps: Robolectric's class loader gives them frames.
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
    /** The certificate WeChat's app is signed with, which WeChat's SDK checks before it talks to it. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Before
    public void startSdk() throws Exception {
        Application app = AccountTestSdk.startSdk();
        FrescoStart.ensure(app);
        // WeChat (a version that takes SDK logins), QQ and Weibo on the phone.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000d00);
        shadowOf(app.getPackageManager()).installPackage(weChat);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // No one has logged in on this phone yet.
        LoginPrefs.setLastLoginWay("");
        signOut();
    }

    /** Each test ends signed out, once the last sign-in (its profile reload) has settled. */
    @After
    public void signOut() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        PassportFacade.logout();
        assertTrue(AccountTestSdk.await(() -> !PassportFacade.isLoggedIn()));
    }

    /** WeChat's app answers the authorization: WXEntryActivity gets its code (or the user's cancel, -2). */
    private static void weChatAnswers(String code, int errCode) {
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        answer.errCode = errCode;
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create().get().onResp(answer);
    }

    /** QQ's app answers the QQ SDK's login that the passport started. */
    private static void qqAnswers(String openId, String token) {
        TestPassport.qqAnswers(QQAuthActivity.class, openId, token);
    }

    /**
     * Weibo's answer to the login the passport started, as WbAuthActivity hands it on (Weibo's SDK
     * loads a native library, so the Activity is not run here).
     */
    private static void weiboAnswers(String token, String weiboUid) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the Weibo login starts", WbAuthActivity.class.getName(), started.getComponent().getClassName());
        ThirdLoginHolder.getInstance().listener.onVerified(token, weiboUid);
    }

    private static String signedInUid() throws Exception {
        assertTrue("signed in", AccountTestSdk.await(PassportFacade::isLoggedIn));
        String cookie = PassportFacade.getCurrentUser().getLoginResponse().cookieQencry;
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        assertEquals(AccountTestSdk.backend.uidOfSession(cookie), uid);
        return uid;
    }

    private static LiteAccountActivity openLite() {
        Application app = RuntimeEnvironment.getApplication();
        LiteAccountActivity.start(app, 1);
        return Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The way icon of a type on the full login page's other-ways panel. */
    private static View way(PhoneAccountActivity activity, int type) {
        ViewPager pager = activity.findViewById(R.id.other_way_view).findViewById(R.id.vp_content);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            View page = (View) pager.getAdapter().instantiateItem(pager, p);
            for (int id : new int[]{R.id.img_one, R.id.img_two, R.id.img_three, R.id.img_four}) {
                View icon = page.findViewById(id);
                if (Integer.valueOf(type).equals(icon.getTag())) {
                    return icon;
                }
            }
        }
        return null;
    }

    private static PhoneAccountActivity openLoginPage() {
        Application app = RuntimeEnvironment.getApplication();
        PbUiHelper.startPhoneAccountActivity(app, 1, null, false, -1, false);
        return Robolectric.buildActivity(PhoneAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * The login page's WeChat button signs the WeChat user in; signed out, the page opens as the
     * re-SNS page, whose button signs the same account in again.
     */
    @Test
    public void weChatLoginAndTheLoginPagesReSnsPageSignTheSameAccountIn() throws Exception {
        PhoneAccountActivity activity = openLoginPage();
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        View weChat = way(activity, 0);
        assertNotNull("the panel offers WeChat", weChat);
        weChat.performClick();
        weChatAnswers("wx-user-1", 0);
        String uid = signedInUid();
        signOut();

        PhoneAccountActivity again = openLoginPage();
        assertEquals(AccountPageType.LOGIN_RESNS.ordinal(), again.getCurrentPageId());
        again.findViewById(R.id.rl_submit).performClick();
        weChatAnswers("wx-user-1", 0);
        assertEquals(uid, signedInUid());
    }

    /**
     * The login page's Weibo button signs the Weibo user in; signed out, the re-SNS page's button
     * signs the same account in again with a new access token (the user goes by its uid).
     */
    @Test
    public void weiboLoginAndTheLoginPagesReSnsPageSignTheSameAccountIn() throws Exception {
        PhoneAccountActivity activity = openLoginPage();
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        View weibo = way(activity, 3);
        assertNotNull("the panel offers Weibo", weibo);
        weibo.performClick();
        weiboAnswers("WB-TOKEN-1", "WB-UID-1");
        String uid = signedInUid();
        signOut();

        PhoneAccountActivity again = openLoginPage();
        assertEquals(AccountPageType.LOGIN_RESNS.ordinal(), again.getCurrentPageId());
        again.findViewById(R.id.rl_submit).performClick();
        weiboAnswers("WB-TOKEN-2", "WB-UID-1");
        assertEquals(uid, signedInUid());
    }

    /**
     * The lite popup's QQ icon signs the QQ user in; signed out, the popup opens its re-SNS page,
     * whose button signs the same account in again with a new access token (the user goes by its
     * open id).
     */
    @Test
    public void qqLoginAndTheLitePopupsReSnsPageSignTheSameAccountIn() throws Exception {
        LiteAccountActivity activity = openLite();
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        LiteOwvView otherWays = activity.findViewById(R.id.other_lite_way_view);
        TestPassport.pauseBeforeTap();
        otherWays.onItemClick("PSDK_QQ");
        qqAnswers("OPEN-1", "TOKEN-1");
        String uid = signedInUid();
        signOut();

        LiteAccountActivity again = openLite();
        assertTrue(AccountTestSdk.await(() -> reSns(again) != null));
        View page = reSns(again).getView();
        ((CheckBox) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        TestPassport.pauseBeforeTap();
        page.findViewById(R.id.tv_submit).performClick();
        qqAnswers("OPEN-1", "TOKEN-2");
        assertEquals(uid, signedInUid());
    }

    /**
     * A WeChat login the user cancels in WeChat ends with the popup's "cancelled" toast, signed out;
     * the WeChat icon then starts another login at once, which signs the user in.
     */
    @Test
    public void weChatLoginCancelledInWeChatCanBeStartedAgain() throws Exception {
        LiteAccountActivity activity = openLite();
        ((CheckBox) activity.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        LiteOwvView otherWays = activity.findViewById(R.id.other_lite_way_view);
        TestPassport.pauseBeforeTap();
        otherWays.onItemClick("PSDK_WECHAT");
        weChatAnswers(null, -2);
        assertTrue(AccountTestSdk.await(() -> activity.getString(R.string.psdk_auth_canc).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(PassportFacade.isLoggedIn());

        TestPassport.pauseBeforeTap();
        otherWays.onItemClick("PSDK_WECHAT");
        weChatAnswers("wx-user-2", 0);
        signedInUid();
    }

    private static Fragment reSns(LiteAccountActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiteReSnsLoginUI && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
