package com.iqiyi.passportsdk;

import static com.calrovel.android.vrapp.testing.LoopbackServers.await;
import static com.calrovel.android.vrapp.testing.TestPassport.result;
import static com.calrovel.android.vrapp.testing.TestPassport.signOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.util.Pair;

import com.calrovel.android.vrapp.passport.PassportDefaultHandler;
import com.calrovel.android.vrapp.passport.PassportUiConfig;
import com.calrovel.android.vrapp.testing.PassportTestBase;
import com.calrovel.android.vrapp.testing.TestPassport;
import com.iqiyi.passportsdk.host.PassportConfig;
import com.iqiyi.passportsdk.host.PassportSdkConfig;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.db.UserTable;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.core.UserManager;
import com.iqiyi.passportsdk.login2.ApiCallback;
import com.iqiyi.passportsdk.login2.AreaCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login2.SmsCallback;
import com.iqiyi.passportsdk.login2.SmsLoginCallback;
import com.iqiyi.passportsdk.stub.PassportBackend;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.passportsdk.youth.YouthApi;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;
import org.velreren.net.HttpManager;

/**
 * The passport SDK as the app starts it (the user table, then PassportCore.init with the app's
 * config), against the passport backend stand-in on 127.0.0.1: SMS code, SMS login, profile by authcookie, logout, and the user
 * read back from the user table.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportSmsLoginTest extends PassportTestBase {
    /**
     * Static, so it survives JUnit's new instance per test and keeps counting across the class's
     * tests. That keeps codes and accounts from one test from reaching the next.
     */
    private static int phones;

    /**
     * The app's side of the SDK start (PassportInit builds it from the app's classes, which are not
     * in the build yet): its device values and its host hooks, the app's own PassportDefaultHandler.
     */
    private static PassportSdkConfig hostConfig() {
        // Fixed device values the SDK reads. The fingerprint, device key, union app and signature
        // pair are empty, and there are no extra headers.
        PassportConfig device = new PassportConfig() {
            public String getAgentType() { return "545"; }
            public String getSourceId() { return "545"; }
            public String getPlatform() { return "2_22_121"; }
            public String getPtid() { return "02023281010000000000"; }
            public String getLang() { return "zh_CN"; }
            public String getAppLm() { return "cn"; }
            public String getFingerPrint() { return ""; }
            public String getDeviceKey() { return ""; }
            public String getUnionApp() { return ""; }
            public Map<String, String> getHeaders() { return new HashMap<>(); }
            public Pair<String, String> getSignatureParams() { return Pair.create("", ""); }
            public void prepare() { }
        };
        // A dynamic proxy stands in for the host hooks without implementing each method.
        com.iqiyi.passportsdk.host.PassportApi host = (com.iqiyi.passportsdk.host.PassportApi) Proxy.newProxyInstance(
                PassportSmsLoginTest.class.getClassLoader(), new Class[]{com.iqiyi.passportsdk.host.PassportApi.class}, (proxy, method, args) -> {
                    // The only method given a real answer: the SDK gets the app's own operations
                    // handler.
                    if ("getOperations".equals(method.getName())) {
                        return new PassportDefaultHandler();
                    }
                    // Methods with a primitive boolean return must get a non-null value, because
                    // the proxy unboxes it. Those answer false, and every other method gets null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        return new PassportSdkConfig.Builder().setConfig(device).setApi(host).setUserInfo(new PassportUiConfig()).build();
    }

    /**
     * Order matters: QyContext and HttpManager are initialised before the user table and
     * PassportCore.init, and the table exists before init reads the stored user from it.
     */
    @Before
    @Override
    public void startPassport() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.init(app);
        HttpManager.getInstance().init(app, new HttpManager.Builder());
        new UserTable(app);
        // Only the host config is passed; both remaining arguments are null.
        PassportCore.init(app, hostConfig(), null, null);
        // A user an earlier test class left signed in (the start loads it from the user table).
        signOut();
    }

    private static String newPhone() {
        // %04d pads the counter to four digits, so the first call gives "13800130001" and the
        // twelfth "13800130012". Past 9999 the number simply grows a digit.
        return "1380013" + String.format("%04d", ++phones);
    }

    private static String sendCode(String phone) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // "86" is the area code every test uses. backend.sentCode must be asked with the same "86"
        // to find the code.
        PassportLoginManager.getInstance().sendSmsCode(1, phone, "86", new SmsCallback() {
            @Override
            public void onSuccess() {
                result.set("sent");
            }

            @Override
            public void onNeedVerify(String code, String msg) {
                // A verification demand or a refusal yields its bare code, so only a plain send
                // returns "sent".
                result.set(code);
            }

            @Override
            public void onFailure(String code, String msg) {
                result.set(code);
            }

            @Override
            public void onError(Object error) {
                // A transport error is prefixed with "network " so it can't be mistaken for a
                // backend code.
                result.set("network " + error);
            }
        });
        return await(result);
    }

    /** The authcookie of the login, or the failure code prefixed with "failed ". */
    private static String smsLogin(String phone, String code) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // Here the area code comes before the phone, the reverse of sendSmsCode's order.
        PassportLoginManager.getInstance().smsLogin(1, "86", phone, code, new SmsLoginCallback() {
            @Override
            public void onSuccess(String authCookie, boolean isNewUser) {
                result.set(authCookie);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Prefixed so a caller can tell a failure from an authcookie with
                // startsWith("failed").
                result.set("failed " + code);
            }

            @Override
            public void onNetworkError() {
                result.set("failed network");
            }
        });
        return await(result);
    }

    private static String loginByAccount(String authCookie) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // TestPassport.result turns the SDK callback into "ok" or the refusal's code, which the
        // tests compare against, e.g. "P00001".
        PassportFacade.loginByAccount(authCookie, result(result));
        return await(result);
    }

    @Test
    public void smsCodeThenSmsLoginSignsInAndLogoutSignsOut() throws Exception {
        String phone = newPhone();
        assertEquals("sent", sendCode(phone));
        // The code is read back from the backend instead of from a delivered SMS.
        String code = backend.sentCode("86", phone);
        assertNotNull(code);

        String authCookie = smsLogin(phone, code);
        assertFalse(authCookie.startsWith("failed"));
        assertEquals("ok", loginByAccount(authCookie));
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(authCookie, PassportFacade.getCurrentUser().getLoginResponse().cookieQencry);
        // A successful login consumes the code, so the backend no longer has one for this phone.
        assertNull("the code was used", backend.sentCode("86", phone));

        signOut();
        assertFalse(PassportFacade.isLoggedIn());
        // Signing out also ends the session on the backend, so the same authcookie is now refused.
        assertEquals("the backend no longer knows the authcookie", "P00001", loginByAccount(authCookie));
    }

    @Test
    public void resentLogoutIsNoLongerPending() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        String authCookie = smsLogin(phone, backend.sentCode("86", phone));
        // Stores the authcookie under LOGIN_OUT_INFO as if an earlier logout had not reached the
        // backend.
        SpHelper.putStringFrom("LOGIN_OUT_INFO", authCookie, "com.iqiyi.passportsdk.SharedPreferences");
        PassportLoginManager.getInstance().retryPendingLogout();
        // Polls up to 20 settle rounds for the retry to clear the entry. If it never clears, the
        // loop just ends and the assertion below fails.
        for (int i = 0; i < 20 && !"".equals(SpHelper.getStringFrom("LOGIN_OUT_INFO", null, "com.iqiyi.passportsdk.SharedPreferences")); i++) {
            TestPassport.settle();
        }
        assertEquals("", SpHelper.getStringFrom("LOGIN_OUT_INFO", null, "com.iqiyi.passportsdk.SharedPreferences"));
    }

    @Test
    public void wrongCodeAndUnknownAuthcookieAreRefused() throws Exception {
        String phone = newPhone();
        assertEquals("sent", sendCode(phone));
        String code = backend.sentCode("86", phone);
        // Picks a six-digit code sure to differ from the sent one: if the sent code is "000000" it
        // tries "111111", otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals("failed " + PassportBackend.WRONG_CODE, smsLogin(phone, wrong));
        // An authcookie the backend never issued is refused with its own code, distinct from the
        // wrong-code refusal.
        assertEquals(PassportBackend.UNKNOWN_SESSION, loginByAccount("no-such-cookie"));
        assertFalse(PassportFacade.isLoggedIn());
    }

    @Test
    public void loggedInUserIsReadBackFromTheUserTable() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        String authCookie = smsLogin(phone, backend.sentCode("86", phone));
        assertEquals("ok", loginByAccount(authCookie));
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();

        // A restart loads the user from what init stored (the table, through its provider); a
        // session set off the main thread is stored once the main looper has run.
        final AtomicReference<String> reloaded = new AtomicReference<>();
        // Up to 100 rounds: let pending main-looper work run, reload the user from storage, and
        // stop as soon as a signed-in user yields its uid.
        for (int i = 0; i < 100 && reloaded.get() == null; i++) {
            TestPassport.settle();
            UserManager.getInstance().loadUser(null);
            if (PassportFacade.isLoggedIn()) {
                reloaded.set(PassportFacade.getCurrentUser().getLoginResponse().getUid());
            }
        }
        assertEquals(uid, reloaded.get());
        signOut();
    }

    @Test
    public void siblingAppTokenLogsItsUserInOnce() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        String authCookie = smsLogin(phone, backend.sentCode("86", phone));
        assertEquals("ok", loginByAccount(authCookie));
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        // The token is bound to this user's session on the backend.
        String token = backend.issueToken(authCookie);
        // Signing out first makes the token login below the only thing that can sign the user in.
        signOut();

        final AtomicReference<String> first = new AtomicReference<>();
        InterflowApi.loginWithToken(token, result(first));
        assertEquals("ok", await(first));
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        signOut();

        final AtomicReference<String> again = new AtomicReference<>();
        InterflowApi.loginWithToken(token, result(again));
        // The token is single-use: the second attempt is refused and leaves no one signed in.
        assertEquals(PassportBackend.UNKNOWN_TOKEN, await(again));
        assertFalse(PassportFacade.isLoggedIn());
    }

    /** The result of a youth call: "ok <value>", or the refusal's code. */
    private static <T> ApiCallback<T> youthResult(final AtomicReference<String> result) {
        // onSuccess stringifies the value, so a null value becomes "ok null" and an empty string
        // "ok ".
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set("ok " + value);
            }

            @Override
            public void onError(String code, String msg) {
                result.set(code);
            }

            @Override
            public void onFailure(Object error) {
                result.set("failure " + error);
            }
        };
    }

    @Test
    public void youthPasswordIsSetAndCheckedAndRealNameNeedsAMatchingCard() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        String authCookie = smsLogin(phone, backend.sentCode("86", phone));
        assertEquals("ok", loginByAccount(authCookie));

        AtomicReference<String> has = new AtomicReference<>();
        YouthApi.queryIfSetYouthPwd2(youthResult(has));
        assertEquals("ok false", await(has));
        AtomicReference<String> set = new AtomicReference<>();
        YouthApi.setYouthPwd2("1234", youthResult(set));
        // The set call's success value prints as empty, so the whole result is "ok ".
        assertEquals("ok ", await(set));
        AtomicReference<String> wrong = new AtomicReference<>();
        YouthApi.verifyYouthPwd2("0000", youthResult(wrong));
        assertEquals(PassportBackend.YOUTH_SECRET_REFUSED, await(wrong));

        // Registers a name and an 18-character ID number for this account on the backend, so the
        // real-name check below has something to match against.
        backend.registerRealName(authCookie, "Zhang San", "11010519491231002X");
        AtomicReference<String> appeal = new AtomicReference<>();
        YouthApi.queryAppealStatus2(youthResult(appeal));
        // Pulls the process_id value out of the appeal answer's text. If the pattern doesn't match
        // (for instance, on text spread over several lines), replaceAll returns the whole answer
        // unchanged.
        String processId = await(appeal).replaceAll(".*\"process_id\":\"([^\"]+)\".*", "$1");
        AtomicReference<String> otherCard = new AtomicReference<>();
        // "1231002Y" differs from the registered number's last eight characters, "1231002X", only
        // in its final character, and is refused.
        YouthApi.verifyRealName2(processId, "Zhang San", "1231002Y", youthResult(otherCard));
        assertEquals(PassportBackend.REAL_NAME_REFUSED, await(otherCard));
        AtomicReference<String> matching = new AtomicReference<>();
        // "1231002X" is the registered number's last eight characters and is accepted.
        YouthApi.verifyRealName2(processId, "Zhang San", "1231002X", youthResult(matching));
        assertTrue(await(matching).startsWith("ok "));
        signOut();
    }

    @Test
    public void areaCodesComeGroupedFromTheBackend() throws Exception {
        final AtomicReference<Map<String, List<Region>>> areas = new AtomicReference<>();
        // Area-code list type 0. onFailed does nothing, so a failed load leaves the reference
        // unset.
        PassportApiHelper.loadAreaCode(0, new AreaCallback() {
            @Override
            public void onSuccess(Map<String, List<Region>> result) {
                areas.set(result);
            }

            @Override
            public void onFailed() {
            }
        });
        await(areas);
        // The "local" group holds the home region first, whose area code must be "86".
        assertEquals("86", areas.get().get("local").get(0).acode);
        // The "areas" group must hold exactly four regions.
        assertEquals(4, areas.get().get("areas").size());
    }

    /** A password login through the SDK's LoginPresenter entry: "ok <uid>", or the answer's code. */
    private static String passwordLogin(String phone, String pwd) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        // The callback is a proxy, so every method of the login callback interface is handled by
        // the one lambda below.
        PassportApi.loginWithPassword(phone, pwd, "86", "", "", "", (com.iqiyi.passportsdk.login.LoginCallback) Proxy.newProxyInstance(
                PassportApi.class.getClassLoader(), new Class[]{com.iqiyi.passportsdk.login.LoginCallback.class}, (proxy, method, args) -> {
                    // Callback methods may be called with no arguments; then args is null and arg
                    // stays null.
                    Object arg = args == null ? null : args[0];
                    if ("onSuccess".equals(method.getName())) {
                        result.set("ok " + ((UserInfo.LoginResponse) arg).getUid());
                    } else {
                        // A failure that carries a LoginResponse yields its resultCode. Any other
                        // call yields the method's name, so no answer is lost.
                        result.set(arg instanceof UserInfo.LoginResponse ? ((UserInfo.LoginResponse) arg).resultCode : method.getName());
                    }
                    // Null is returned for every method, which fits only void callback methods.
                    return null;
                }));
        return await(result);
    }

    @Test
    public void passwordSetAfterSmsLoginThenSignsTheUserIn() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        assertEquals("ok", loginByAccount(smsLogin(phone, backend.sentCode("86", phone))));
        String uid = PassportFacade.getCurrentUser().getLoginResponse().getUid();
        AtomicReference<String> set = new AtomicReference<>();
        LoginRegisterManager.getInstance().setPwd2("secret123", false, result(set));
        assertEquals("ok", await(set));
        signOut();

        // A password one character off is refused with the backend's wrong-password code, and
        // nothing is signed in.
        assertEquals(PassportBackend.WRONG_PASSWORD, passwordLogin(phone, "secret124"));
        assertFalse(PassportFacade.isLoggedIn());
        assertEquals("ok " + uid, passwordLogin(phone, "secret123"));
        assertTrue(PassportFacade.isLoggedIn());
        assertEquals(uid, PassportFacade.getCurrentUser().getLoginResponse().getUid());
        signOut();
    }

    @Test
    public void carrierTokenSignsItsPhoneInOnce() throws Exception {
        String phone = newPhone();
        // The backend issues a carrier token for this phone, so sign-in happens with no SMS step.
        String token = backend.carrierToken("CMCC", phone);
        AtomicReference<String> first = new AtomicReference<>();
        ThirdpartyLoginHelper.silentLogin(token, result(first));
        assertEquals("ok", await(first));
        assertTrue(PassportFacade.isLoggedIn());
        signOut();

        AtomicReference<String> again = new AtomicReference<>();
        ThirdpartyLoginHelper.silentLogin(token, result(again));
        // Like the sibling-app token, the carrier token works once only.
        assertEquals(PassportBackend.UNKNOWN_TOKEN, await(again));
        assertFalse(PassportFacade.isLoggedIn());
    }

    @Test
    public void registrationTakesTheSentCodeAndAPhoneOnlyOnce() throws Exception {
        String phone = newPhone();
        sendCode(phone);
        AtomicReference<String> first = new AtomicReference<>();
        LoginRegisterManager.getInstance().registerConfirm(phone, backend.sentCode("86", phone), result(first));
        assertEquals("ok", await(first));

        sendCode(phone);
        AtomicReference<String> again = new AtomicReference<>();
        LoginRegisterManager.getInstance().registerConfirm(phone, backend.sentCode("86", phone), result(again));
        // The second registration carries a freshly sent, unused code, so the refusal comes from
        // the phone already having an account, not from the code.
        assertEquals(PassportBackend.ACCOUNT_EXISTS, await(again));
    }
}
