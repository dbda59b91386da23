package com.iqiyi.passportsdk.stub;

import com.iqiyi.psdk.base.crypto.CipherHelper;
import com.iqiyi.psdk.base.crypto.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the passport backend (a sign-in service, which is not rebuilt): an HTTP server on
 * 127.0.0.1 that serves the endpoints the SDK's SMS login, profile, logout and area-code jobs
 * call, and answers from what it is sent. Sending a code to a phone keeps that code as the one
 * the phone received (sentCode reads it, as the phone's SMS inbox would); a login with that code
 * signs the phone's user in (registering it the first time) and returns a new authcookie; any
 * other code is refused with P00180; an authcookie it did not give out, or one logged out, is
 * refused with P00001. A token a sibling app holds (issueToken) logs its user in once (an unknown
 * one gets P00002). A signed-in user may set a password (with the token of its login), which
 * then signs the phone's user in (a wrong one is refused with P00117). A phone the sports app
 * registered on its own (sportsAccount) is asked to merge first: check_account answers P02040 with a
 * merge token, which signs the phone's user in once with the SMS code sent to the phone. A carrier's one-key token
 * (carrierToken) signs its phone's user in once. A login QR code, once a signed-in phone confirms it,
 * signs the phone's user in on the screen that polls it. Each user's profile (nickname, gender, birthday,
 * province and city of the regions it lists, self-introduction, icon) keeps what was saved; a
 * nickname another user holds is refused with a free one offered; an uploaded avatar picture is
 * kept and served at the URL it answers. Youth mode keeps a 4-digit
 * password per user; a youth appeal (for a user with a real name on record, registerRealName)
 * takes the name and card tail on record, then an 11-digit phone and a card picture uploaded here. A code checked on
 * the verify page hands a token for the phone, with which a password reset saves the new password;
 * a safety inspection of a phone's account asks for an SMS check of that phone; the accounts bound
 * to one phone (addSecondAccount) are listed to the signed-in user, who may switch to one of them; a switch to an
 * account marked smsBeforeSwitch first answers P00606, and verify_login then takes the code sent to the phone. A
 * third-party sign-in service's callback signs in the account its user's phone is bound to, or asks for a phone first
 * (P00803 with a token); bind_phone binds a phone with its code to that third-party user or to the signed-in user.
 * A WeChat SDK code, or a QQ/Weibo user id with its access token, signs in that user's account, made the first time.
 * A phone gets 5 codes a day (then P00174). A user who signed up with a mail address (mailUser) is
 * inspected through a code mailed to it (sentMail reads the inbox) and may then bind a phone or change
 * its password, which then signs it in with its address; a reset
 * mail goes only to a known address. An upstream-SMS check names a number and a text; once the phone's
 * text arrives (receiveSms, as the carrier hands it on) the check hands a code that signs the phone in.
 * A known phone's user signs in on a new device with the code sent to the phone. The login switch list answers
 * the switches set (setSwitch), none by default; with reportProfileGaps the profile says which fields the user
 * has filled in. The SDK reaches it
 * through the base URL setting of PassportUrls. The account page's device and security requests
 * are served by AccountDeviceBackend.
 */
public class PassportBackend {

    public static final String OK = "A00000";
    public static final String WRONG_CODE = "P00180";
    public static final String UNKNOWN_SESSION = "P00001";
    public static final String UNKNOWN_TOKEN = "P00002";
    public static final String YOUTH_SECRET_REFUSED = "P00910";
    public static final String REAL_NAME_REFUSED = "P00911";
    /** The length of the card tail a youth appeal asks for. */
    static final int CARD_TAIL_LENGTH = 8;
    public static final String WRONG_PASSWORD = "P00117";
    public static final String ACCOUNT_EXISTS = "P00404";

    private static final class Account {
        final String uid;
        String areaCode;
        /** Empty for a user who signed up with a mail address, until a phone is bound. */
        String phone;

        Account(String uid, String areaCode, String phone) {
            this.uid = uid;
            this.areaCode = areaCode;
            this.phone = phone;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> interflowTokens = new ConcurrentHashMap<>();
    private final Map<String, String> youthSecrets = new ConcurrentHashMap<>();
    /** Each user's real name and card number on record (uid to {name, card}). */
    private final Map<String, String[]> realNames = new ConcurrentHashMap<>();
    /** Each user's youth appeal process id, and the card picture of each appeal submitted. */
    private final Map<String, String> appeals = new ConcurrentHashMap<>();
    private final Map<String, String> appealPictures = new ConcurrentHashMap<>();
    private final Map<String, Account> loginTokens = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Phones the sports app registered on its own, and the merge tokens given out for them (token to phone key). */
    private final Map<String, String> sportsPhones = new ConcurrentHashMap<>();
    private final Map<String, String> mergeTokens = new ConcurrentHashMap<>();
    private final Map<String, String> qrStates = new ConcurrentHashMap<>();
    private final Map<String, Account> qrConfirmed = new ConcurrentHashMap<>();
    /** The device that asked for each QR code (its name, id and agent type). */
    private final Map<String, JSONObject> qrScreens = new ConcurrentHashMap<>();
    /** Uploaded pictures by their path (/pic/...). */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private String baseUrl;
    /** Each user's profile fields (nickname, gender, birthday, province, city, self_intro, icon) as last saved. */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The login switch list's configuration, as set (switch name to value); none by default. */
    private final Map<String, Object> switches = new ConcurrentHashMap<>();
    /** Whether the profile answer says which profile fields each user has filled in (update_items). */
    private volatile boolean profileGaps;

    /** Sets a switch of the login switch list (e.g. "passport_info_guide" to "1"). */
    public void setSwitch(String name, Object value) {
        switches.put(name, value);
    }

    /** Has the profile answer say which fields each user has filled in, as the profile guide reads it. */
    public void reportProfileGaps() {
        profileGaps = true;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apis/phone/secure_send_cellphone_authcode.action", exchange -> serve(exchange, () -> sendCode(form(exchange))));
        server.createContext("/apis/phone/send_by_auth.action", exchange -> serve(exchange, () -> sendCodeToSession(form(exchange))));
        server.createContext("/apis/reglogin/cellphone_authcode_login.action", exchange -> serve(exchange, () -> smsLogin(form(exchange))));
        server.createContext("/apis/profile/info.action", exchange -> serve(exchange, () -> profile(form(exchange))));
        server.createContext("/apis/user/logout.action", exchange -> serve(exchange, () -> logout(form(exchange))));
        // Any phone may go on to an SMS code: its user is registered at the first login. No
        // "data" in the answer is read as "available".
        server.createContext("/apis/user/check_account.action", exchange -> serve(exchange, () -> checkAccount(form(exchange))));
        server.createContext("/apis/reglogin/sports_token_login.action", exchange -> serve(exchange, () -> sportsTokenLogin(form(exchange))));
        server.createContext("/apis/phone/get_support_areacode.action", exchange -> serve(exchange, () -> areaCodes()));
        server.createContext("/apis/sso/token_login.action", exchange -> serve(exchange, () -> tokenLogin(form(exchange))));
        server.createContext("/apis/youth/has_secret.action", exchange -> serve(exchange, () -> hasYouthSecret(form(exchange))));
        server.createContext("/apis/youth/set_secret.action", exchange -> serve(exchange, () -> setYouthSecret(form(exchange))));
        server.createContext("/apis/youth/modify_secret.action", exchange -> serve(exchange, () -> modifyYouthSecret(form(exchange))));
        server.createContext("/apis/youth/verify_secret.action", exchange -> serve(exchange, () -> verifyYouthSecret(form(exchange))));
        server.createContext("/apis/youth/verify_real_name.action", exchange -> serve(exchange, () -> verifyRealName(form(exchange))));
        server.createContext("/apis/youth/verify_card_tail.action", exchange -> serve(exchange, () -> verifyCardTail(form(exchange))));
        server.createContext("/apis/youth/check_real_name.action", exchange -> serve(exchange, () -> checkRealName(form(exchange))));
        server.createContext("/apis/youth/appeal_status.action", exchange -> serve(exchange, () -> appealStatus(form(exchange))));
        server.createContext("/apis/reglogin/register_confirm.action", exchange -> serve(exchange, () -> register(form(exchange))));
        server.createContext("/apis/user/set_pwd.action", exchange -> serve(exchange, () -> setPassword(form(exchange))));
        server.createContext("/apis/reglogin/login.action", exchange -> serve(exchange, () -> passwordLogin(form(exchange))));
        server.createContext("/apis/reglogin/mobile_token_login.action", exchange -> serve(exchange, () -> mobileTokenLogin(form(exchange))));
        server.createContext("/apis/user/update_info.action", exchange -> serve(exchange, () -> updateInfo(form(exchange))));
        server.createContext("/apis/user/update_icon.action", exchange -> serve(exchange, () -> updateIcon(form(exchange))));
        server.createContext("/apis/user/nickname_recommend.action", exchange -> serve(exchange, () -> nicknameRecommend(form(exchange))));
        server.createContext("/passport_headpic_upload", exchange -> serve(exchange, () -> uploadPicture(exchange)));
        server.createContext("/apis/thirdparty/user_info.action", exchange -> serve(exchange, () -> thirdPartyInfo(form(exchange))));
        server.createContext("/pic/", this::servePicture);
        server.createContext("/apis/toggle/list/PassSDK", exchange -> serve(exchange, () -> reply(OK, "").put("data", new JSONObject(switches))));
        server.createContext("/apis/phone/new_verify_cellphone_authcode.action", exchange -> serve(exchange, () -> verifyCode(form(exchange))));
        server.createContext("/apis/user/save_pwd.action", exchange -> serve(exchange, () -> savePassword(form(exchange))));
        server.createContext("/apis/security/check.action", exchange -> serve(exchange, () -> securityCheck(form(exchange))));
        server.createContext("/apis/security/verify_key.action", exchange -> serve(exchange, () -> verifyKey(form(exchange))));
        server.createContext("/apis/security/send_sms_code.action", exchange -> serve(exchange, () -> sendSecurityCode(form(exchange))));
        server.createContext("/apis/security/token_login.action", exchange -> serve(exchange, () -> securityCodeLogin(form(exchange))));
        server.createContext("/apis/multi/accounts.action", exchange -> serve(exchange, () -> multiAccounts(form(exchange))));
        server.createContext("/apis/multi/switch.action", exchange -> serve(exchange, () -> switchAccount(form(exchange))));
        server.createContext("/apis/qrcode/gen_login_token.action", exchange -> serve(exchange, () -> qrToken(form(exchange))));
        server.createContext("/apis/qrcode/is_token_login.action", exchange -> serve(exchange, () -> qrStatus(form(exchange))));
        server.createContext("/apis/qrcode/device_info.action", exchange -> serve(exchange, () -> qrScan(form(exchange), false)));
        server.createContext("/apis/qrcode/scan.action", exchange -> serve(exchange, () -> qrScan(form(exchange), true)));
        server.createContext("/apis/qrcode/confirm_login.action", exchange -> serve(exchange, () -> qrScan(form(exchange), true)));
        server.createContext("/apis/reglogin/verify_login.action", exchange -> serve(exchange, () -> verifyLogin(form(exchange))));
        server.createContext("/apis/thirdparty/callback.action", exchange -> serve(exchange, () -> thirdPartyCallback(form(exchange))));
        server.createContext("/apis/thirdparty/weixin_callback.action", exchange -> serve(exchange, () -> weixinLogin(form(exchange))));
        server.createContext("/apis/thirdparty/save_auth_token.action", exchange -> serve(exchange, () -> saveAuthToken(form(exchange))));
        server.createContext("/apis/phone/bind_phone.action", exchange -> serve(exchange, () -> bindPhone(form(exchange))));
        server.createContext("/apis/mdevice/change_phone.action", exchange -> serve(exchange, () -> changePhone(form(exchange))));
        server.createContext("/apis/qrcode/token_image.action", this::qrImage);
        server.createContext("/apis/finger/pre_register.action", exchange -> serve(exchange, () -> fingerPreRegister(form(exchange))));
        server.createContext("/apis/finger/check_set.action", exchange -> serve(exchange, () -> fingerCheckSet(form(exchange))));
        server.createContext("/apis/finger/bind.action", exchange -> serve(exchange, () -> fingerBind(form(exchange))));
        server.createContext("/apis/finger/login.action", exchange -> serve(exchange, () -> fingerLogin(form(exchange))));
        server.createContext("/apis/security/send_email_code.action", exchange -> serve(exchange, () -> sendMailCode(form(exchange))));
        server.createContext("/apis/security/verify_code.action", exchange -> serve(exchange, () -> verifySecurityCode(form(exchange))));
        server.createContext("/apis/phone/set_or_change_phone.action", exchange -> serve(exchange, () -> bindCheckedPhone(form(exchange))));
        server.createContext("/apis/user/send_modify_pwd_email.action", exchange -> serve(exchange, () -> sendResetMail(form(exchange))));
        server.createContext("/apis/user/chpasswd.action", exchange -> serve(exchange, () -> changePassword(form(exchange))));
        server.createContext("/apis/upsms/info.action", exchange -> serve(exchange, () -> upSmsInfo(form(exchange))));
        server.createContext("/apis/upsms/check.action", exchange -> serve(exchange, () -> upSmsCheck(form(exchange))));
        server.createContext("/apis/reglogin/verify_new_device.action", exchange -> serve(exchange, () -> newDeviceLogin(form(exchange))));
        new AccountDeviceBackend(this).register(server);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The last code sent to the phone and not yet used, or null.
     */
    public String sentCode(String areaCode, String phone) {
        return sentCodes.get(key(areaCode, phone));
    }

    /**
     * The uid of the user an authcookie signs in, or null (for AccountDeviceBackend).
     */
    public String uidOfSession(String authCookie) {
        Account account = sessions.get(String.valueOf(authCookie));
        return account == null ? null : account.uid;
    }

    /**
     * The masked phone of the user an authcookie signs in (for AccountDeviceBackend).
     */
    String phoneOfSession(String authCookie) {
        Account account = sessions.get(String.valueOf(authCookie));
        return account == null || account.phone.length() < 8 ? "" : account.phone.substring(0, 3) + "****" + account.phone.substring(account.phone.length() - 4);
    }

    /**
     * Uses up the code last sent to the phone of the user an authcookie signs in: true when it is
     * the one given.
     */
    boolean takeSessionCode(String authCookie, String code) {
        Account account = sessions.get(String.valueOf(authCookie));
        if (account == null || code == null) {
            return false;
        }
        String phoneKey = key(account.areaCode, account.phone);
        if (!code.equals(sentCodes.get(phoneKey))) {
            return false;
        }
        sentCodes.remove(phoneKey);
        return true;
    }

    /**
     * Ends a session, as a logout does (a device signed out from another one).
     */
    void endSession(String authCookie) {
        sessions.remove(String.valueOf(authCookie));
    }

    /**
     * Moves a signed-in user to a new phone, given the code last sent to the user's phone (the
     * token); a phone another user holds is refused (P00404).
     */
    private JSONObject changePhone(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String areaCode = form.get("area_code");
        String phone = String.valueOf(form.get("cellphoneNumber"));
        String phoneKey = key(areaCode, phone);
        Account holder = accounts.get(phoneKey);
        if (holder != null && !holder.uid.equals(account.uid)) {
            return reply(ACCOUNT_EXISTS, "the phone belongs to another account");
        }
        if (!takeSessionCode(form.get("authcookie"), form.get("token"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        Account moved = new Account(account.uid, areaCode == null || areaCode.isEmpty() ? "86" : areaCode, phone);
        accounts.remove(key(account.areaCode, account.phone));
        accounts.put(phoneKey, moved);
        sessions.replaceAll((cookie, user) -> user.uid.equals(moved.uid) ? moved : user);
        return reply(OK, "");
    }

    private static String key(String areaCode, String phone) {
        return (areaCode == null || areaCode.isEmpty() ? "86" : areaCode) + "-" + phone;
    }

    private JSONObject sendCode(Map<String, String> form) throws JSONException {
        String phone = CryptoUtils.decode(CipherHelper.decrypt(form.get("cellphoneNumber")));
        if (phone.isEmpty()) {
            return reply("P00100", "cellphoneNumber missing");
        }
        String phoneKey = key(form.get("area_code"), phone);
        if (codesSent.merge(phoneKey, 1, Integer::sum) > CODES_A_DAY) {
            return reply("P00174", "the phone's codes for today are used up");
        }
        return remember(phoneKey);
    }

    private JSONObject sendCodeToSession(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        return remember(key(account.areaCode, account.phone));
    }

    private JSONObject remember(String phoneKey) throws JSONException {
        sentCodes.put(phoneKey, String.format("%06d", random.nextInt(1000000)));
        return reply(OK, "");
    }

    private JSONObject smsLogin(Map<String, String> form) throws JSONException {
        String areaCode = form.get("area_code");
        String phone = form.get("cellphoneNumber");
        String phoneKey = key(areaCode, phone);
        String expected = sentCodes.get(phoneKey);
        if (expected == null || !expected.equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        sentCodes.remove(phoneKey);
        Account account = accounts.get(phoneKey);
        boolean isNewUser = account == null;
        if (isNewUser) {
            account = new Account(String.valueOf(1000000000L + accounts.size() + 1), areaCode, phone);
            accounts.put(phoneKey, account);
        }
        String authCookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authCookie, account);
        String token = UUID.randomUUID().toString();
        loginTokens.put(token, account);
        JSONObject data = new JSONObject()
                .put("authcookie", authCookie)
                .put("isNewUser", isNewUser)
                .put("token", token);
        return reply(OK, "").put("data", data);
    }

    /**
     * Registers the phone the code was sent to (a phone already registered is refused) and signs
     * its new user in.
     */
    private JSONObject register(Map<String, String> form) throws JSONException {
        String phoneKey = key(null, String.valueOf(form.get("account")));
        String expected = sentCodes.get(phoneKey);
        if (expected == null || !expected.equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        sentCodes.remove(phoneKey);
        if (accounts.containsKey(phoneKey)) {
            return reply(ACCOUNT_EXISTS, "account exists");
        }
        Account account = new Account(String.valueOf(1000000000L + accounts.size() + 1), "86", form.get("account"));
        accounts.put(phoneKey, account);
        return signedIn(account);
    }

    /**
     * Sets the password of the signed-in user, who shows the token of the login that signed them
     * in.
     */
    private JSONObject setPassword(Map<String, String> form) throws JSONException {
        String authCookie = String.valueOf(form.get("authcookie"));
        Account account = sessions.get(authCookie);
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (loginTokens.get(String.valueOf(form.get("token"))) != account) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String password = form.get("passwd");
        if (password == null || password.length() < 6) {
            return reply(WRONG_PASSWORD, "password too short");
        }
        passwords.put(account.uid, password);
        return reply(OK, "").put("data", new JSONObject().put("authcookie", authCookie));
    }

    /**
     * Signs in the user of the phone or mail address with its password: an unknown account, or
     * one without that password, is refused. The answer carries the user as the profile does.
     */
    private JSONObject passwordLogin(Map<String, String> form) throws JSONException {
        String name = String.valueOf(form.get("email"));
        Account account = accounts.getOrDefault(key(null, name), mailAccounts.get(name));
        if (account == null || !String.valueOf(form.get("passwd")).equals(passwords.get(account.uid))) {
            return reply(WRONG_PASSWORD, "account or password wrong");
        }
        String authCookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authCookie, account);
        Map<String, String> profile = new HashMap<>();
        profile.put("authcookie", authCookie);
        return profile(profile);
    }

    /**
     * A single-use token for the user of authCookie, as a logged-in sibling app gets one to hand
     * over; null when the authcookie is unknown.
     */
    public String issueToken(String authCookie) {
        Account account = sessions.get(authCookie);
        if (account == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        interflowTokens.put(token, account);
        return token;
    }

    /** Marks the phone as one the sports app registered on its own, so its account must be merged before a login. */
    public void sportsAccount(String areaCode, String phone) {
        sportsPhones.put(key(areaCode, phone), phone);
    }

    /**
     * Any phone may go on to an SMS code, but a sports app's phone first gets P02040 with a merge
     * token for the merge page.
     */
    private JSONObject checkAccount(Map<String, String> form) throws JSONException {
        String areaCode = form.get("area_code");
        String phone = sportsPhones.get(key(areaCode, form.get("account")));
        if (phone == null) {
            return reply(OK, "");
        }
        String token = UUID.randomUUID().toString();
        mergeTokens.put(token, key(areaCode, phone));
        String masked = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
        JSONObject data = new JSONObject()
                .put("merge_confirm_token", token)
                .put("merge_confirm_type", 1)
                .put("phone", masked)
                .put("area_code", areaCode == null || areaCode.isEmpty() ? "86" : areaCode);
        return reply("P02040", "sports account must be merged").put("data", data);
    }

    /**
     * The merge page's confirmation: the merge token with the SMS code the phone received signs the
     * phone's user in (registering it the first time); the token is used up. An unknown token is
     * refused with P00002, a wrong code with P00180.
     */
    private JSONObject sportsTokenLogin(Map<String, String> form) throws JSONException {
        String phoneKey = mergeTokens.get(String.valueOf(form.get("merge_confirm_token")));
        if (phoneKey == null) {
            return reply(UNKNOWN_TOKEN, "merge token invalid");
        }
        String expected = sentCodes.get(phoneKey);
        if (expected == null || !expected.equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        sentCodes.remove(phoneKey);
        mergeTokens.remove(form.get("merge_confirm_token"));
        String phone = sportsPhones.remove(phoneKey);
        Account account = accounts.get(phoneKey);
        if (account == null) {
            account = new Account(String.valueOf(1000000000L + accounts.size() + 1), phoneKey.substring(0, phoneKey.indexOf('-')), phone);
            accounts.put(phoneKey, account);
        }
        return signedIn(account);
    }

    /**
     * A single-use token for the phone, as the carrier's gateway gives the phone's one-key login
     * SDK for the SIM's number.
     */
    public String carrierToken(String operator, String phone) {
        return CarrierGateway.issue(operator, phone);
    }

    /**
     * Signs in (registering it the first time) the phone a carrier token stands for; a token the
     * carrier did not give out, or one used already, is refused with P00002.
     */
    private JSONObject mobileTokenLogin(Map<String, String> form) throws JSONException {
        String token = String.valueOf(form.get("token"));
        String phone = CarrierGateway.redeem(form.get("operator"), token);
        if (phone == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String phoneKey = key(null, phone);
        Account account = accounts.get(phoneKey);
        if (account == null) {
            account = new Account(String.valueOf(1000000000L + accounts.size() + 1), "86", phone);
            accounts.put(phoneKey, account);
        }
        return signedIn(account);
    }

    /**
     * QR login: a code made for the screen that shows it is scanned (a signed-in phone asks for the
     * screen's device: P01006 until confirmed) and then confirmed by that phone; the screen's next
     * status check signs the phone's user in.
     */
    private JSONObject qrToken(Map<String, String> form) throws JSONException {
        String token = UUID.randomUUID().toString();
        qrStates.put(token, "issued");
        qrScreens.put(token, new JSONObject().put("device_name", String.valueOf(form.get("device_name")))
                .put("device_id", String.valueOf(form.get("qyid"))).put("agent_type", String.valueOf(form.get("agenttype"))));
        return reply(OK, "").put("data", new JSONObject().put("token", token));
    }

    private JSONObject qrScan(Map<String, String> form, boolean confirm) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        String token = String.valueOf(form.get("token"));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (!qrStates.containsKey(token)) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        if (confirm) {
            qrConfirmed.put(token, account);
        }
        qrStates.put(token, confirm ? "confirmed" : "scanned");
        return reply(OK, "").put("data", qrScreens.get(token));
    }

    private volatile String shownQrToken;

    /**
     * The QR login code whose picture was fetched last, as a phone's camera reads it off the
     * screen showing it; null before any.
     */
    public String shownQrToken() {
        return shownQrToken;
    }

    /**
     * The picture of a QR login code given out (width pixels wide): a PNG whose square grid of
     * black and white modules is the token's bits, row by row (a plain 2D code, not the QR symbology,
     * which no camera here reads); a token not given out gets 404.
     */
    private void qrImage(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = String.valueOf(form.get("token"));
        if (qrStates.containsKey(token)) {
            shownQrToken = token;
        }
        byte[] png = qrStates.containsKey(token) ? png(token.getBytes(StandardCharsets.UTF_8), Integer.parseInt(form.getOrDefault("width", "240"))) : null;
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (png != null) {
                out.write(png);
            }
        }
    }

    private static byte[] png(byte[] data, int width) throws IOException {
        int side = (int) Math.ceil(Math.sqrt(data.length * 8));
        int module = Math.max(1, width / side);
        int size = side * module;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0);
            for (int x = 0; x < size; x++) {
                int bit = (y / module) * side + x / module;
                boolean dark = bit < data.length * 8 && (data[bit / 8] >> (7 - bit % 8) & 1) == 1;
                rows.write(dark ? 0 : 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 0);
        chunk(png, "IHDR", header.array());
        java.io.ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream deflate = new java.util.zip.DeflaterOutputStream(packed)) {
            rows.writeTo(deflate);
        }
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private JSONObject qrStatus(Map<String, String> form) throws JSONException {
        String token = String.valueOf(form.get("token"));
        Account account = qrConfirmed.remove(token);
        if (account != null) {
            qrStates.remove(token);
            return signedIn(account);
        }
        String state = qrStates.get(token);
        return state == null ? reply(UNKNOWN_TOKEN, "token invalid")
                : "scanned".equals(state) ? reply("P01006", "scanned") : reply("P01007", "not scanned yet");
    }

    private final Map<String, Account> fingerTokens = new ConcurrentHashMap<>();

    /** A new session of the account: the answer that hands its authcookie. */
    private JSONObject signedIn(Account account) throws JSONException {
        String authCookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authCookie, account);
        return reply(OK, "").put("data", new JSONObject().put("authcookie", authCookie));
    }

    /**
     * Fingerprint login: a signed-in user sets a finger up with the code last sent to the user's
     * phone (another one gets P00405), which hands the challenge for the finger key; the phone's
     * finger is then bound to that user with a finger token; a finger login with the token (the
     * phone's key confirmed the finger) signs the user in, as often as it is asked; a token not
     * given out gets P00002.
     */
    private JSONObject fingerPreRegister(Map<String, String> form) throws JSONException {
        if (sessions.get(String.valueOf(form.get("authcookie"))) == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (!takeSessionCode(form.get("authcookie"), form.get("code"))) {
            return reply("P00405", "verification code wrong");
        }
        return reply(OK, "").put("data", new JSONObject().put("challenge", UUID.randomUUID().toString()));
    }

    private JSONObject fingerBind(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String token = UUID.randomUUID().toString();
        fingerTokens.put(token, account);
        return reply(OK, "").put("data", new JSONObject().put("finger_token", token));
    }

    /** Whether the signed-in user has a finger bound (A00000) or none yet (P01103), as the account settings ask. */
    private JSONObject fingerCheckSet(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        boolean bound = fingerTokens.values().stream().anyMatch(user -> user.uid.equals(account.uid));
        return bound ? reply(OK, "") : reply("P01103", "no finger set up");
    }

    private JSONObject fingerLogin(Map<String, String> form) throws JSONException {
        Account account = fingerTokens.get(String.valueOf(form.get("finger_token")));
        if (account == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        return signedIn(account);
    }

    private JSONObject tokenLogin(Map<String, String> form) throws JSONException {
        Account account = interflowTokens.remove(String.valueOf(form.get("token")));
        if (account == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        return signedIn(account);
    }

    private JSONObject profile(Map<String, String> form) throws JSONException {
        String authCookie = String.valueOf(form.get("authcookie"));
        Account account = sessions.get(authCookie);
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String masked = account.phone.length() > 7
                ? account.phone.substring(0, 3) + "****" + account.phone.substring(account.phone.length() - 4) : account.phone;
        Map<String, String> saved = profileOf(account);
        JSONObject userinfo = new JSONObject()
                .put("uid", account.uid)
                .put("nickname", saved.get("nickname"))
                .put("phone", masked)
                .put("area_code", account.areaCode)
                .put("email", emails.getOrDefault(account.uid, ""))
                .put("icon", saved.get("icon"));
        for (String field : new String[]{"gender", "birthday", "province", "city", "self_intro"}) {
            userinfo.put(field, saved.get(field));
        }
        JSONObject data = new JSONObject()
                .put("authcookie", authCookie)
                .put("userinfo", userinfo)
                .put("provinces", regions())
                .put("vip_list", new JSONArray());
        if (profileGaps) {
            JSONObject filled = new JSONObject().put("NICK", !saved.get("nickname").equals(defaultNickname(account.uid)));
            for (String field : new String[]{"gender", "birthday", "province", "city", "self_intro", "icon"}) {
                filled.put(field.toUpperCase(), !saved.get(field).isEmpty());
            }
            data.put("update_items", filled);
        }
        return reply(OK, "").put("data", data);
    }

    private static String defaultNickname(String uid) {
        return "user" + uid.substring(uid.length() - 4);
    }

    private Map<String, String> profileOf(Account account) {
        return profiles.computeIfAbsent(account.uid, uid -> {
            Map<String, String> profile = new ConcurrentHashMap<>();
            profile.put("nickname", defaultNickname(uid));
            for (String field : new String[]{"gender", "birthday", "province", "city", "self_intro", "icon"}) {
                profile.put(field, "");
            }
            return profile;
        });
    }

    /**
     * Saves the profile fields sent (an empty one is left as it is). A nickname another user holds
     * is refused with P00600 and a free one built from it (data.candidateNick); one outside 4 to 32
     * (a wide character counts 2) with A00006.
     */
    private JSONObject updateInfo(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String nickname = form.get("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            int length = 0;
            for (char c : nickname.toCharArray()) {
                length += c < 0x80 ? 1 : 2;
            }
            if (length < 4 || length > 32) {
                return reply("A00006", "nickname invalid");
            }
            if (!isNicknameFree(nickname, account)) {
                return reply("P00600", "nickname taken").put("data", new JSONObject().put("candidateNick", freeNickname(nickname, account)));
            }
        }
        Map<String, String> profile = profileOf(account);
        for (String field : new String[]{"nickname", "gender", "birthday", "province", "city", "self_intro"}) {
            String value = form.get(field);
            if (value != null && !value.isEmpty()) {
                profile.put(field, value);
            }
        }
        return reply(OK, "");
    }

    private JSONObject updateIcon(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String icon = form.get("icon");
        if (icon == null || icon.isEmpty()) {
            return reply("P00100", "icon missing");
        }
        profileOf(account).put("icon", icon);
        return reply(OK, "");
    }

    /**
     * Keeps the picture of a signed-in user's multipart upload (its "icon" part) and answers its URL
     * (data.picurl), which update_icon then makes the avatar.
     */
    private JSONObject uploadPicture(HttpExchange exchange) throws IOException, JSONException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        byte[] body = readAll(exchange.getRequestBody());
        if (at < 0) {
            return reply("P00100", "multipart body expected");
        }
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + type.substring(at + 9).replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] authCookie = parts.get("authcookie");
        if (authCookie == null || sessions.get(new String(authCookie, StandardCharsets.UTF_8)) == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        byte[] picture = parts.get("icon");
        if (picture == null || picture.length == 0) {
            return reply("P00100", "icon missing");
        }
        String path = "/pic/" + UUID.randomUUID() + ".jpg";
        pictures.put(path, picture);
        return reply(OK, "").put("data", new JSONObject().put("picurl", baseUrl + path));
    }

    /**
     * The nickname and icon of the QQ (type 4, by its open id and token) or WeChat (type 29, by
     * its one-time code) account a signed-in user authorized; the accounts are the ones those ids
     * name, as the QQ and WeChat sign-in services (not rebuilt) would answer.
     */
    private JSONObject thirdPartyInfo(Map<String, String> form) throws JSONException {
        if (sessions.get(String.valueOf(form.get("authcookie"))) == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String type = String.valueOf(form.get("type"));
        String id = "4".equals(type) && form.get("access_token") != null ? form.get("uid")
                : "29".equals(type) ? form.get("code") : null;
        if (id == null || id.isEmpty()) {
            return reply(UNKNOWN_TOKEN, "authorization invalid");
        }
        String name = ("4".equals(type) ? "qq_" : "wx_") + id;
        return reply(OK, "").put("data", new JSONObject().put("nickname", name)
                .put("icon", baseUrl + "/pic/" + name + ".jpg"));
    }

    private void servePicture(HttpExchange exchange) throws IOException {
        byte[] picture = pictures.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (picture != null) {
                out.write(picture);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toByteArray();
        }
    }

    /** Free nicknames built from the one sent. */
    private JSONObject nicknameRecommend(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String nickname = String.valueOf(form.get("nickname"));
        JSONArray list = new JSONArray();
        for (int i = 1; list.length() < 3; i++) {
            String candidate = nickname + i;
            if (isNicknameFree(candidate, account)) {
                list.put(new JSONObject().put("nickname", candidate).put("rpage", "nick_rec_" + list.length()));
            }
        }
        return reply(OK, "").put("data", list);
    }

    private boolean isNicknameFree(String nickname, Account account) {
        for (Map.Entry<String, Map<String, String>> entry : profiles.entrySet()) {
            if (!entry.getKey().equals(account.uid) && nickname.equals(entry.getValue().get("nickname"))) {
                return false;
            }
        }
        return true;
    }

    private String freeNickname(String nickname, Account account) {
        for (int i = 1; ; i++) {
            if (isNicknameFree(nickname + i, account)) {
                return nickname + i;
            }
        }
    }

    /** The provinces and cities a profile may name. */
    private static JSONArray regions() throws JSONException {
        return new JSONArray()
                .put(region("11", "北京", new String[][]{{"1101", "北京"}}))
                .put(region("31", "上海", new String[][]{{"3101", "上海"}}))
                .put(region("44", "广东", new String[][]{{"4401", "广州"}, {"4403", "深圳"}}));
    }

    private static JSONObject region(String code, String name, String[][] cities) throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] city : cities) {
            list.put(new JSONObject().put("code", city[0]).put("name", city[1]));
        }
        return new JSONObject().put("code", code).put("name", name).put("cities", list);
    }

    /**
     * Ends a session; a logout that keeps the user for a later login without a check (opt_type 4)
     * hands back a token (opt_key) that logs the user in once through token_login, for a week.
     */
    private JSONObject logout(Map<String, String> form) throws JSONException {
        Account account = sessions.remove(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (!"4".equals(form.get("opt_type"))) {
            return reply(OK, "");
        }
        String token = UUID.randomUUID().toString();
        interflowTokens.put(token, account);
        return reply(OK, "").put("data", new JSONObject().put("opt_key", token).put("expire", 7 * 24 * 3600));
    }

    private JSONObject hasYouthSecret(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        return reply(OK, "").put("data", new JSONObject().put("has_ym_secret", youthSecrets.containsKey(account.uid)));
    }

    private JSONObject setYouthSecret(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String secret = form.get("secret");
        if (secret == null || !secret.matches("\\d{4}")) {
            return reply(YOUTH_SECRET_REFUSED, "the youth password is 4 digits");
        }
        youthSecrets.put(account.uid, secret);
        return reply(OK, "");
    }

    private JSONObject modifyYouthSecret(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (!String.valueOf(form.get("old_secret")).equals(youthSecrets.get(account.uid))) {
            return reply(YOUTH_SECRET_REFUSED, "youth password wrong");
        }
        return setYouthSecret(form);
    }

    private JSONObject verifyYouthSecret(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        if (!String.valueOf(form.get("secret")).equals(youthSecrets.get(account.uid))) {
            return reply(YOUTH_SECRET_REFUSED, "youth password wrong");
        }
        return reply(OK, "").put("data", new JSONObject().put("uid", account.uid));
    }

    /**
     * Puts a real name and card number on record for the user of authCookie, as the real-name
     * registry holds them (the youth appeal checks against this record).
     */
    public void registerRealName(String authCookie, String name, String card) {
        realNames.put(sessions.get(authCookie).uid, new String[]{name, card});
    }

    /**
     * The user's youth appeal (opened at the first ask): its process id, the masked name on record
     * and the length of card tail the appeal asks for; status "submitted" once check_real_name took
     * the user's phone and picture.
     */
    private JSONObject appealStatus(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String[] record = realNames.get(account.uid);
        if (record == null) {
            return reply(REAL_NAME_REFUSED, "no real name on record");
        }
        String processId = appeals.computeIfAbsent(account.uid, uid -> uid + "-" + form.get("stime"));
        return reply(OK, "").put("data", new JSONObject().put("process_id", processId)
                .put("real_name", masked(record[0])).put("id_no_suffix_len", CARD_TAIL_LENGTH)
                .put("status", appealPictures.containsKey(processId) ? "submitted" : "open"));
    }

    private static String masked(String name) {
        return name.replaceAll(".(?=.)", "*");
    }

    /** The record of the user whose appeal the process id is, or null. */
    private String[] appealRecord(Account account, Map<String, String> form) {
        return account != null && String.valueOf(form.get("process_id")).equals(appeals.get(account.uid))
                ? realNames.get(account.uid) : null;
    }

    /**
     * The name and card tail typed on the identity page must be the ones on record for the user
     * whose appeal the process id is.
     */
    private JSONObject verifyRealName(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String[] record = appealRecord(account, form);
        String tail = String.valueOf(form.get("card_tail"));
        if (record == null || !record[0].equals(form.get("real_name")) || tail.length() != CARD_TAIL_LENGTH
                || !record[1].toUpperCase().endsWith(tail.toUpperCase())) {
            return reply(REAL_NAME_REFUSED, "name and card do not match");
        }
        return reply(OK, "").put("data", new JSONObject().put("process_id", form.get("process_id")).put("real_name", masked(record[0])));
    }

    /** The appeal takes an 11-digit mainland phone and a picture uploaded here. */
    private JSONObject checkRealName(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String picUrl = String.valueOf(form.get("pic_url"));
        if (appealRecord(account, form) == null || !"86".equals(form.get("area_code"))
                || !String.valueOf(form.get("phone")).matches("1\\d{10}")
                || !picUrl.startsWith(baseUrl) || !pictures.containsKey(picUrl.substring(baseUrl.length()))) {
            return reply(REAL_NAME_REFUSED, "appeal needs the phone and the card picture");
        }
        appealPictures.put(form.get("process_id"), picUrl);
        return reply(OK, "appeal submitted, the result comes by SMS to " + form.get("phone"));
    }

    private JSONObject verifyCardTail(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String[] record = appealRecord(account, form);
        String tail = String.valueOf(form.get("card_tail"));
        if (record == null || tail.length() != CARD_TAIL_LENGTH || !record[1].toUpperCase().endsWith(tail.toUpperCase())) {
            return reply(REAL_NAME_REFUSED, "card tail does not match");
        }
        return reply(OK, "").put("data", UUID.randomUUID().toString());
    }

    private JSONObject areaCodes() throws JSONException {
        JSONObject china = area("中国大陆", "86", "Z", "CN");
        JSONArray hot = new JSONArray().put(china).put(area("中国香港", "852", "Z", "HK"));
        JSONArray areas = new JSONArray()
                .put(new JSONObject().put("key", "M").put("value", new JSONArray().put(area("美国", "1", "M", "US"))))
                .put(new JSONObject().put("key", "Z").put("value", new JSONArray().put(china)
                        .put(area("中国香港", "852", "Z", "HK")).put(area("中国台湾", "886", "Z", "TW"))));
        JSONObject data = new JSONObject().put("hotareas", hot).put("areas", areas).put("local", china);
        return reply(OK, "").put("data", data);
    }

    private static JSONObject area(String name, String acode, String init, String rcode) throws JSONException {
        return new JSONObject().put("name", name).put("acode", acode).put("init", init).put("rcode", rcode);
    }

    static JSONObject reply(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /**
     * The request's parameters: its query, then its form body.
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parse(body.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    interface Handler {
        JSONObject handle() throws Exception;
    }

    static void serve(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        byte[] body;
        try {
            body = handler.handle().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the verify-code page and the password reset (puiverify) ----

    private final Map<String, String> verifiedPhones = new ConcurrentHashMap<>();

    /**
     * Checks a code sent to a phone (the code comes as its MD5, the phone encoded): a right one
     * hands back a token that stands for the verified phone, which a password reset then names; a
     * wrong one is refused with P00180.
     */
    private JSONObject verifyCode(Map<String, String> form) throws Exception {
        String phoneKey = key(form.get("area_code"), CryptoUtils.decode(String.valueOf(form.get("cellphoneNumber"))));
        String expected = sentCodes.get(phoneKey);
        if (expected == null || !md5(expected).equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        sentCodes.remove(phoneKey);
        verifiedCodes.put(phoneKey, expected);
        String token = UUID.randomUUID().toString();
        verifiedPhones.put(token, phoneKey);
        return reply(OK, "").put("data", new JSONObject().put("token", token));
    }

    /**
     * Saves a new password for the account of the phone a verified-phone token stands for (the
     * token is used up), or else for the signed-in user, and signs that user in. A token not given
     * out, or a phone without an account, is refused with P00002; a password under 8 characters
     * with P00117.
     */
    private JSONObject savePassword(Map<String, String> form) throws JSONException {
        String phoneKey = verifiedPhones.remove(String.valueOf(form.get("cellphoneNumber")));
        Account account = phoneKey != null ? accounts.get(phoneKey) : sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String password = form.get("passwd");
        if (password == null || password.length() < 8) {
            return reply(WRONG_PASSWORD, "password too short");
        }
        passwords.put(account.uid, password);
        return signedIn(account);
    }

    private final Map<String, Account> inspections = new ConcurrentHashMap<>();

    /**
     * The safety inspection of the account of a phone: it asks for an SMS check (level 2, auth
     * type 1) and hands a token that stands for the account; a phone without an account is refused
     * with P00102.
     */
    private JSONObject securityCheck(Map<String, String> form) throws JSONException {
        String phone = String.valueOf(form.get("cellphoneNumber"));
        Account account = phone.isEmpty() ? sessions.get(String.valueOf(form.get("authcookie"))) : accounts.get(key(form.get("area_code"), phone));
        if (account == null) {
            return reply("P00102", "account not found");
        }
        String token = UUID.randomUUID().toString();
        inspections.put(token, account);
        // An account without a phone is checked through its mail (auth type 5).
        int authType = account.phone.isEmpty() ? 5 : 1;
        return reply(OK, "").put("data", new JSONObject().put("level", 2).put("auth_type", authType).put("token", token));
    }

    private JSONObject verifyKey(Map<String, String> form) throws JSONException {
        if (!inspections.containsKey(String.valueOf(form.get("token")))) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        return reply(OK, "").put("data", new JSONObject().put("token", form.get("token")).put("slide_token", ""));
    }

    /**
     * Sends the inspection's SMS code to the inspected account's phone (the phone sent must be that
     * account's).
     */
    private JSONObject sendSecurityCode(Map<String, String> form) throws JSONException {
        Account account = inspections.get(String.valueOf(form.get("token")));
        if (account == null || !account.phone.equals(form.get("cellphoneNumber"))) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        return remember(key(account.areaCode, account.phone));
    }

    /**
     * Signs in the inspected user whose phone received the code typed (the code is used up); any
     * other code is refused with P00180.
     */
    private JSONObject securityCodeLogin(Map<String, String> form) throws JSONException {
        for (Account account : inspections.values()) {
            String phoneKey = key(account.areaCode, account.phone);
            if (String.valueOf(form.get("token")).equals(sentCodes.get(phoneKey))) {
                sentCodes.remove(phoneKey);
                return signedIn(account);
            }
        }
        return reply(WRONG_CODE, "verification code wrong");
    }

    private final Map<String, java.util.List<Account>> phoneAccounts = new ConcurrentHashMap<>();
    private final Map<String, Account> switchTokens = new ConcurrentHashMap<>();

    /**
     * Another account bound to the same phone as the phone's first one (as a user who registered
     * twice has); returns its uid.
     */
    public String addSecondAccount(String areaCode, String phone) {
        Account account = new Account(String.valueOf(2000000000L + switchTokens.size() + phoneAccounts.size() + 1), areaCode, phone);
        phoneAccounts.computeIfAbsent(key(areaCode, phone), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(account);
        return account.uid;
    }

    /**
     * The accounts bound to the signed-in user's phone, each with a token that switches to it.
     */
    private JSONObject multiAccounts(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String phoneKey = key(account.areaCode, account.phone);
        java.util.List<Account> all = new java.util.ArrayList<>();
        all.add(accounts.get(phoneKey));
        all.addAll(phoneAccounts.getOrDefault(phoneKey, java.util.Collections.emptyList()));
        JSONArray list = new JSONArray();
        for (Account each : all) {
            String token = UUID.randomUUID().toString();
            switchTokens.put(token, each);
            list.put(new JSONObject().put("token", token).put("name", "user" + each.uid)
                    .put("vip_type", "").put("phone", each.phone).put("area_code", each.areaCode));
        }
        return reply(OK, "").put("data", new JSONObject().put("phone", account.phone).put("area_code", account.areaCode)
                .put("accounts", list));
    }

    /**
     * Signs in the account a switch token stands for, when it shares the signed-in user's phone;
     * any other token is refused with P00002.
     */
    private JSONObject switchAccount(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        Account target = switchTokens.remove(String.valueOf(form.get("target_uid")));
        if (account == null || target == null || !key(account.areaCode, account.phone).equals(key(target.areaCode, target.phone))) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        if (smsBeforeSwitch.contains(target.uid)) {
            smsSwitches.put(String.valueOf(form.get("target_uid")), target);
            return reply("P00606", "verify the phone by SMS first");
        }
        return signedIn(target);
    }

    // ---- verify login, third-party login and phone binding ----

    /** Accounts a switch reaches only after an SMS check of the phone, and the switch tokens waiting for it. */
    private final java.util.Set<String> smsBeforeSwitch = ConcurrentHashMap.newKeySet();
    private final Map<String, Account> smsSwitches = new ConcurrentHashMap<>();
    /** Codes the verify page accepted (phone key to code): they still bind their phone. */
    private final Map<String, String> verifiedCodes = new ConcurrentHashMap<>();
    /** Third-party accounts (login type and the id its sign-in service gave) and the account each signs in. */
    private final Map<String, Account> thirdPartyAccounts = new ConcurrentHashMap<>();
    /** Tokens of third-party logins waiting for a phone to be bound (token to third-party key). */
    private final Map<String, String> bindTokens = new ConcurrentHashMap<>();

    /** A switch to the account of uid first answers P00606: the phone's SMS code has to be checked (verify_login). */
    public void smsBeforeSwitch(String uid) {
        smsBeforeSwitch.add(uid);
    }

    /**
     * Verify login: the code sent to the signed-in user's phone, with the token of a switch that
     * answered P00606, signs in the account switched to (the token is used up). A token not
     * waiting is refused with P00002, a wrong code with P00180.
     */
    private JSONObject verifyLogin(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        if (account == null) {
            return reply(UNKNOWN_SESSION, "authcookie invalid");
        }
        String token = String.valueOf(form.get("token"));
        if (!smsSwitches.containsKey(token)) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String phoneKey = key(account.areaCode, account.phone);
        if (!String.valueOf(form.get("authCode")).equals(sentCodes.get(phoneKey))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        sentCodes.remove(phoneKey);
        return signIn(smsSwitches.remove(token));
    }

    /**
     * The page a third-party sign-in service sends the user back to (type is the login type, code
     * the id that service gave the user, as those services, not rebuilt, would hand it over). A
     * third-party account with a bound phone signs in; one without is asked to bind a phone first
     * (P00803 with a token that the binding names).
     */
    private JSONObject thirdPartyCallback(Map<String, String> form) throws JSONException {
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            return reply(UNKNOWN_TOKEN, "authorization invalid");
        }
        String thirdKey = form.get("type") + ":" + code;
        Account account = thirdPartyAccounts.get(thirdKey);
        if (account == null) {
            String token = UUID.randomUUID().toString();
            bindTokens.put(token, thirdKey);
            return reply("P00803", "bind a phone first").put("data", new JSONObject().put("token", token));
        }
        String authCookie = signIn(account).getJSONObject("data").getString("authcookie");
        JSONObject userinfo = new JSONObject().put("uid", account.uid)
                .put("nickname", profileOf(account).get("nickname")).put("phoneno", phoneOfSession(authCookie));
        return reply(OK, "").put("data", new JSONObject()
                .put("cookie_qencry", new JSONObject().put("value", authCookie)).put("userinfo", userinfo));
    }

    /**
     * WeChat's SDK login: the code WeChat's app handed over (it names the WeChat user, as WeChat's
     * sign-in service, not rebuilt, would read it) signs in that user's account, made the first
     * time; an empty code is refused with P00002.
     */
    private JSONObject weixinLogin(Map<String, String> form) throws JSONException {
        String code = form.get("code");
        if (code == null || code.isEmpty()) {
            return reply(UNKNOWN_TOKEN, "authorization invalid");
        }
        Account account = snsAccount("29:" + code);
        String authCookie = signIn(account).getJSONObject("data").getString("authcookie");
        return reply(OK, "").put("data", new JSONObject().put("uid", account.uid)
                .put("uname", profileOf(account).get("nickname")).put("cookie_qencry", authCookie));
    }

    /**
     * A QQ or Weibo SDK login (source is the login type): the user id (ouid) with its access token
     * (atoken) signs in that user's account, made the first time; either one empty is refused with
     * P00002.
     */
    private JSONObject saveAuthToken(Map<String, String> form) throws JSONException {
        String id = form.get("ouid");
        String token = form.get("atoken");
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return reply(UNKNOWN_TOKEN, "authorization invalid");
        }
        Account account = snsAccount(form.get("source") + ":" + id);
        String authCookie = signIn(account).getJSONObject("data").getString("authcookie");
        return reply(OK, "").put("data", new JSONObject().put("authcookie", authCookie).put("userinfo",
                new JSONObject().put("uid", account.uid).put("uname", profileOf(account).get("nickname"))));
    }

    /** The account a third-party user (login type and id) signs in, made the first time. */
    private Account snsAccount(String thirdKey) {
        thirdPartyAccounts.putIfAbsent(thirdKey, new Account(String.valueOf(4000000000L + thirdPartyAccounts.size() + 1), "86", ""));
        return thirdPartyAccounts.get(thirdKey);
    }

    /**
     * Binds a phone with the code sent to it (or the one the verify page accepted; sent encoded):
     * to the signed-in user, or else to the third-party account whose login token comes encoded
     * (the phone's account, registered the first time, then stands for it). Signs that account
     * in. A phone another signed-in user's account holds is refused with P00183, a wrong code
     * with P00180, a token not given out with P00002.
     */
    private JSONObject bindPhone(Map<String, String> form) throws JSONException {
        String areaCode = form.get("area_code") == null || form.get("area_code").isEmpty() ? "86" : form.get("area_code");
        String phone = String.valueOf(form.get("cellphoneNumber"));
        String phoneKey = key(areaCode, phone);
        String code = CryptoUtils.decode(form.get("authCode"));
        if (code.isEmpty() || !(code.equals(sentCodes.get(phoneKey)) || code.equals(verifiedCodes.get(phoneKey)))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        Account owner = accounts.get(phoneKey);
        if (account != null) {
            if (owner != null && owner != account) {
                return reply("P00183", "the phone is bound to another account");
            }
            accounts.remove(key(account.areaCode, account.phone));
            account.areaCode = areaCode;
            account.phone = phone;
        } else {
            String thirdKey = bindTokens.remove(CryptoUtils.decode(form.get("token")));
            if (thirdKey == null) {
                return reply(UNKNOWN_TOKEN, "token invalid");
            }
            account = owner != null ? owner : new Account(String.valueOf(1000000000L + accounts.size() + 1), areaCode, phone);
            thirdPartyAccounts.put(thirdKey, account);
        }
        accounts.put(phoneKey, account);
        sentCodes.remove(phoneKey);
        verifiedCodes.remove(phoneKey);
        return signIn(account);
    }

    /** A new session of the account: the answer carries its authcookie. */
    private JSONObject signIn(Account account) throws JSONException {
        return signedIn(account);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- mail users, phone binding, the reset mail, upstream SMS and new devices (puiverify s3) ----

    /** Codes one phone may be sent a day (the backend's lifetime here); more get P00174. */
    static final int CODES_A_DAY = 5;
    /** The number the upstream-SMS checks ask the phone to text. */
    public static final String UP_SMS_NUMBER = "10690001";
    private final Map<String, Integer> codesSent = new ConcurrentHashMap<>();
    private final Map<String, String> emails = new ConcurrentHashMap<>();
    private final Map<String, Account> mailAccounts = new ConcurrentHashMap<>();
    /** Each mail address's inbox: the last code or reset token mailed to it. */
    private final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** Inspection tokens whose user passed the code check. */
    private final java.util.Set<String> verifiedInspections = ConcurrentHashMap.newKeySet();
    /** Upstream-SMS tokens: the phone key and the text it must send; and those whose text arrived. */
    private final Map<String, String[]> upSms = new ConcurrentHashMap<>();
    private final java.util.Set<String> upSmsArrived = ConcurrentHashMap.newKeySet();

    /**
     * A user who signed up with a mail address and has no phone; returns an authcookie that signs
     * them in.
     */
    public String mailUser(String email) {
        Account account = new Account(String.valueOf(3000000000L + mailAccounts.size() + 1), "86", "");
        mailAccounts.put(email, account);
        emails.put(account.uid, email);
        String authCookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authCookie, account);
        return authCookie;
    }

    /** The last code or reset token mailed to the address and not yet used, or null. */
    public String sentMail(String email) {
        return mailbox.get(email);
    }

    /**
     * A text message the phone sends, as the carrier hands it on: the text an upstream-SMS check
     * asked that phone for, sent to UP_SMS_NUMBER, counts as arrived.
     */
    public void receiveSms(String fromPhone, String to, String text) {
        for (Map.Entry<String, String[]> entry : upSms.entrySet()) {
            if (UP_SMS_NUMBER.equals(to) && entry.getValue()[0].endsWith("-" + fromPhone) && entry.getValue()[1].equals(text)) {
                upSmsArrived.add(entry.getKey());
            }
        }
    }

    /** Mails a code to the address of the inspected account (the inspection token names it). */
    private JSONObject sendMailCode(Map<String, String> form) throws JSONException {
        Account account = inspections.get(String.valueOf(form.get("token")));
        String email = account == null ? null : emails.get(account.uid);
        if (email == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        mailbox.put(email, String.format("%06d", random.nextInt(1000000)));
        return reply(OK, "");
    }

    /**
     * Checks the code the inspected user typed, from the mail or the SMS the channel names; a
     * right one (used up) marks the inspection token as verified, a wrong one gets P00180.
     */
    private JSONObject verifySecurityCode(Map<String, String> form) throws JSONException {
        String token = String.valueOf(form.get("token"));
        Account account = inspections.get(token);
        if (account == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        Map<String, String> inbox = "email".equals(form.get("channel")) ? mailbox : sentCodes;
        String address = inbox == mailbox ? emails.get(account.uid) : key(account.areaCode, account.phone);
        String code = address == null ? null : inbox.get(address);
        if (code == null || !code.equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        inbox.remove(address);
        verifiedInspections.add(token);
        return reply(OK, "");
    }

    /**
     * Binds the phone sent to the signed-in user whose inspection token passed its check (the token
     * is used up); a phone another account holds gets P00404.
     */
    private JSONObject bindCheckedPhone(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        String token = String.valueOf(form.get("token"));
        if (account == null || inspections.get(token) != account || !verifiedInspections.remove(token)) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String phone = String.valueOf(form.get("cellphoneNumber"));
        if (phone.isEmpty()) {
            return reply("P00100", "cellphoneNumber missing");
        }
        if (accounts.putIfAbsent(key(account.areaCode, phone), account) != null) {
            return reply(ACCOUNT_EXISTS, "the phone belongs to another account");
        }
        account.phone = phone;
        return reply(OK, "");
    }

    /**
     * Changes the password of the signed-in user whose safety inspection passed its code check (the
     * check is used up); one under 8 characters gets P00117.
     */
    private JSONObject changePassword(Map<String, String> form) throws JSONException {
        Account account = sessions.get(String.valueOf(form.get("authcookie")));
        String checked = null;
        for (String token : verifiedInspections) {
            checked = account != null && inspections.get(token) == account ? token : checked;
        }
        if (checked == null) {
            return reply(UNKNOWN_TOKEN, "token invalid");
        }
        String password = form.get("passwd");
        if (password == null || password.length() < 8) {
            return reply(WRONG_PASSWORD, "password too short");
        }
        verifiedInspections.remove(checked);
        passwords.put(account.uid, password);
        return reply(OK, "");
    }

    /** Mails a password-reset link (its token) to an address that has an account (P00102 if none). */
    private JSONObject sendResetMail(Map<String, String> form) throws JSONException {
        String email = String.valueOf(form.get("email"));
        if (!mailAccounts.containsKey(email)) {
            return reply("P00102", "no account with this mail");
        }
        mailbox.put(email, UUID.randomUUID().toString());
        return reply(OK, "");
    }

    /** The number to text and the text that proves the phone is at hand, with a token for the check. */
    private JSONObject upSmsInfo(Map<String, String> form) throws JSONException {
        String phone = String.valueOf(form.get("cellphoneNumber"));
        if (phone.isEmpty()) {
            return reply("P00100", "cellphoneNumber missing");
        }
        String token = UUID.randomUUID().toString();
        String text = "YZ" + String.format("%06d", random.nextInt(1000000));
        upSms.put(token, new String[]{key(form.get("area_code"), phone), text});
        return reply(OK, "").put("data", new JSONObject().put("serviceNum", UP_SMS_NUMBER).put("content", text).put("upToken", token));
    }

    /**
     * Whether the phone's text has arrived: then (once) a code that signs the phone in, as one sent
     * to it would; until then P00180.
     */
    private JSONObject upSmsCheck(Map<String, String> form) throws JSONException {
        String token = String.valueOf(form.get("upToken"));
        String[] expected = upSms.get(token);
        if (expected == null || !expected[0].equals(key(form.get("area_code"), form.get("cellphoneNumber"))) || !upSmsArrived.remove(token)) {
            return reply(WRONG_CODE, "the text has not arrived");
        }
        upSms.remove(token);
        remember(expected[0]);
        return reply(OK, "").put("data", new JSONObject().put("token", sentCodes.get(expected[0])));
    }

    /**
     * A known phone's user signs in on a new device with the code sent to the phone (used up); a
     * wrong code gets P00180, an unknown phone P00102.
     */
    private JSONObject newDeviceLogin(Map<String, String> form) throws JSONException {
        String phoneKey = key(form.get("area_code"), form.get("cellphoneNumber"));
        String expected = sentCodes.get(phoneKey);
        if (expected == null || !expected.equals(form.get("authCode"))) {
            return reply(WRONG_CODE, "verification code wrong");
        }
        if (!accounts.containsKey(phoneKey)) {
            return reply("P00102", "account not found");
        }
        sentCodes.remove(phoneKey);
        String authCookie = UUID.randomUUID().toString().replace("-", "");
        sessions.put(authCookie, accounts.get(phoneKey));
        Map<String, String> session = new HashMap<>();
        session.put("authcookie", authCookie);
        return reply(OK, "").put("data", new JSONObject().put("login_userinfo", profile(session).getJSONObject("data")));
    }
}
