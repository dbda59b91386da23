/*
 * A singleton that runs account flows against the passport server: third-party registration,
 * switch and bind login, device and phone verification, password save, set, find and change, phone
 * binding and replacement, and FIDO or keystore fingerprint setup and login. Most flows build an
 * HttpRequest through PassportApi, attach a ResponseCallback that branches on the response "code",
 * and send it through PassportFacade's HTTP executor; the caller's LoginCallback, SavePwdCallback
 * or SmsCodeCallback hears the result later. Responses leave state behind for later calls: this
 * instance's fields (challenge, fido request, refresh token, session id, login token, need-verify
 * flag) and the LoginManager, LoginManager2 and PassportPrefs singletons. For example, a keystore
 * pre-request stores a challenge and preSetFinger2 stores a fido request, which the following
 * steps of the same flow read.
 */
package com.iqiyi.passportsdk.login2;

import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportConfig;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.LoginInfo2;
import com.iqiyi.passportsdk.theme.AppCredentials;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.iface.parser.UserInfoParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.mdevice.Device;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.finger.FidoClient;
import com.iqiyi.passportsdk.thirdparty.finger.FingerCapability;
import com.iqiyi.passportsdk.thirdparty.finger.FingerTypeStore;
import com.iqiyi.passportsdk.thirdparty.login.MobileThirdPartyTokenLoginRequest;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.LoginVerifyInfo;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

/**
 * Holds the state of one flow at a time in plain fields. Each request method reads them when it
 * builds its request, and each response callback writes them. A later request can overwrite the
 * values an earlier one left, so callers must finish one flow before starting the next.
 */
public final class LoginRegisterManager {
	private static final String TAG = "RegisterManager--->";
	/**
	 * volatile so that getInstance's double-checked locking never hands out a reference to an
	 * instance whose construction is not yet visible to the reading thread.
	 */
	private static volatile LoginRegisterManager instance;
	/**
	 * Stays 0 until setFingerType changes it; the constructor sets the same value again.
	 */
	private int fingerType = 0;
	/**
	 * Cleared to "" at the start of each keystore pre-request and refilled from the response's
	 * data.challenge only on success.
	 */
	private String challenge;
	/**
	 * Written by setPendingToken and read by getKeystoreChallenge.
	 */
	private String keystoreChallenge;
	/**
	 * setFingerKey stores "" instead of null or empty, so getFingerKey returns null only before
	 * the first set.
	 */
	private String fingerKey;
	private String sessionId;
	private String snatchToken;

	/**
	 * Written by setLoginToken, which savePwd2 calls when the server answers P00915.
	 * modifyPasswordByCaptcha then sends it, which LoginManager's login token does not replace.
	 */
	private String sessionToken;
	private String loginToken;
	/**
	 * True only when a fingerprint or keystore pre-login response carried needVerify equal to 1.
	 */
	private boolean needVerify;

	/**
	 * Filled from P00223 responses and from checkEnvRefresh. setRefreshToken stores "" in place of
	 * null or empty.
	 */
	private String refreshToken;
	/**
	 * Read by replacePhoneByCaptcha2 as the old phone number, so setPhoneNumber must be called
	 * before that flow.
	 */
	private String phoneNumber;
	/**
	 * The uafRequest string taken from a fido JSON in preSetFinger2 or requestFingerLogin2; it
	 * stays unchanged when parsing fails.
	 */
	private String fidoRequest;
	private UserInfo.LoginResponse snatchInfo;
	private String authCookie;
	/**
	 * Created lazily by getDevice unless setDevice supplied one first.
	 */
	private Device device;
	/** The callbacks of the flow in progress; PassportHelper.clearLoginCallbacks drops them all. */
	private ThirdpartyLoginCallback thirdLoginCallback;
	private LoginCallback verifyCallback;
	private LoginCallback loginCallback;
	private LoginCallback registerCallback;

	public void setThirdLoginCallback(ThirdpartyLoginCallback callback) {
		this.thirdLoginCallback = callback;
	}

	public void setVerifyCallback(LoginCallback callback) {
		this.verifyCallback = callback;
	}

	public void setLoginCallback(LoginCallback callback) {
		this.loginCallback = callback;
	}

	public void setRegisterCallback(LoginCallback callback) {
		this.registerCallback = callback;
	}

	/**
	 * Registers through the third-party route and always passes true for clearId, unlike
	 * switchLogin2, which passes false. fromPhone selects thirdpartyReg; otherwise
	 * thirdpartyRegNew also sends verifyToken. The password is passed as given, with no URL
	 * encoding, while switchLogin2 encodes its password first.
	 */
	public void thirdpartyRegister(String loginName, String currentTime, String verifyToken, String pwd, boolean fromPhone, LoginCallback callback) {
		// The auth cookie is sent only when a user is logged in. Otherwise it is "".
		final String authCookie = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		final String strPhones = LoginManager.getInstance().getAccountName();
		// Records the account name and action name with LoginVerifyInfo, then sends the
		// verify-begin statistic, before the request exists.
		LoginVerifyInfo.getInstance().setPverifyCredentials(strPhones, "thirdparty_reg.action");
		LoginStatistics.sendVerifyBegin("");
		HttpRequest<UserInfo.LoginResponse> request;
		if (fromPhone) {
			request = PassportApi.getInstance()
					.thirdpartyReg(LoginManager.getInstance().getLoginToken(), 1, loginName, currentTime, pwd,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		} else {
			request = PassportApi.getInstance()
					.thirdpartyRegNew(LoginManager.getInstance().getLoginToken(), 1, loginName, currentTime, verifyToken, pwd,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		}
		handleAuthRequest(request, strPhones, "thirdparty_reg.action", true, callback);
	}

	/**
	 * Same shape as thirdpartyRegister but against switch_login.action, with sdkErrorCode in place
	 * of currentTime. The login token is read once here, so a change to it after this call does
	 * not affect this request.
	 */
	public void switchLogin2(String loginName, String pwd, String verifyToken, String sdkErrorCode, boolean fromPhone, LoginCallback callback) {
		final String authCookie = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		final String strPhones = LoginManager.getInstance().getAccountName();
		LoginVerifyInfo.getInstance().setPverifyCredentials(strPhones, "switch_login.action");
		LoginStatistics.sendVerifyBegin("");
		final String loginToken = LoginManager.getInstance().getLoginToken();
		// Only this flow and verifyAccount2 URL-encode the password before handing it to
		// PassportApi.
		pwd = StringUtils.urlEncode(pwd);
		HttpRequest<UserInfo.LoginResponse> request;
		if (fromPhone) {
			request = PassportApi.getInstance()
					.switchLogin(loginToken, 1, loginName, pwd, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		} else {
			request = PassportApi.getInstance()
					.switchLoginNew(loginToken, 1, loginName, pwd, verifyToken, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		}
		handleAuthRequest(request, strPhones, "switch_login.action", false, callback);
	}

	/**
	 * bindLogin is the only one of the three auth-request flows that lets the caller pick clearId,
	 * which handleAuthRequest forwards to PassportFacade.dispatchRequest on success.
	 */
	public void bindLogin(String loginName, String pwd, String verifyToken, String sdkErrorCode, boolean clearId,
						  boolean fromPhone, LoginCallback callback) {
		final String authCookie = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		final String strPhones = LoginManager.getInstance().getAccountName();
		LoginVerifyInfo.getInstance().setPverifyCredentials(strPhones, "bind_login.action");
		LoginStatistics.sendVerifyBegin("");
		final String loginToken = LoginManager.getInstance().getLoginToken();
		HttpRequest<UserInfo.LoginResponse> request;
		if (fromPhone) {
			request = PassportApi.getInstance()
					.bindLogin(loginToken, 1, loginName, pwd, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		} else {
			request = PassportApi.getInstance()
					.bindLoginNew(loginToken, 1, loginName, pwd, verifyToken, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		}
		handleAuthRequest(request, strPhones, "bind_login.action", clearId, callback);
	}

	/**
	 * Picks one of two requests. When LoginManager reports the phone already verified, a
	 * MobileThirdPartyTokenLoginRequest builds the URL and also parses the reply into a bare code
	 * string. Otherwise verifyNewDevice is sent and its JSON is parsed into a LoginResponse.
	 * Network failures in both branches become onNetworkError.
	 */
	public void verifyDeviceLogin(final String token, String phone, String areaCode, final LoginCallback callback) {
		if (LoginManager.getInstance().isPhoneVerified()) {
			MobileThirdPartyTokenLoginRequest loginRequest = new MobileThirdPartyTokenLoginRequest();
			HttpRequest request = HttpRequest.create(String.class).setUrl(loginRequest.getUrl(areaCode, phone, token))
					.setParser(loginRequest).setMethod(1)
					.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<String>() {
						@Override
						public void onFailure(Object httpException) {
							if (callback != null) callback.onNetworkError();
						}

						@Override
						public void onSuccess2(String code) {
							handleThirdVerifyResult(code, callback);
						}
					});
			PassportFacade.getHttpExecutor().sendRequest(request);
		} else {
			// pwd is the encrypted pending account only while login is enabled, else "". A null
			// qiyi id is sent as "" so the request always has a value for it.
			String pwd = LoginManager.getInstance().isLoginEnabled() ? StringUtils.encrypt(LoginManager.getInstance().getPendingAccount()) : "";
			String deviceId = StringUtils.getQiyiId();
			deviceId = deviceId == null ? "" : deviceId;
			HttpRequest<JSONObject> request = PassportApi.getInstance()
					.verifyNewDevice("18", token, phone, areaCode, "1", "1", pwd, "userinfo", deviceId, "1");
			request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
				@Override
				public void onFailure(Object httpException) {
					if (callback != null) callback.onNetworkError();
				}

				@Override
				public void onSuccess2(JSONObject jsonObject) {
					// Parser mode 1 here, while handleAuthRequest uses mode 2; the mode decides
					// how UserInfoParser maps the JSON.
					UserInfoParser parser = new UserInfoParser(1);
					UserInfo.LoginResponse response = parser.parse(jsonObject);
					if (response != null) {
						if ("A00000".equals(response.resultCode)) {
							// Success does not finish the flow: the returned cookie goes to
							// requestAuthNoCheck, and asAuthCallback routes that second step's
							// outcome to the caller.
							LoginManager2.getInstance().requestAuthNoCheck(response.cookieQencry, asAuthCallback(callback));
						} else {
							// The failure message is taken from the response's email field, as
							// handleAuthRequest also does.
							if (callback != null)
								callback.onFailure(response.resultCode, response.email);
						}
					} else {
						// A null parse result reaches the caller as onFailure(null, null), so
						// callbacks must accept null code and message.
						if (callback != null)
							callback.onFailure(null, null);
					}
				}
			});
			PassportFacade.getHttpExecutor().sendRequest(request);
		}
	}

	// After a successful third-party token verification, log in and carry over the pending account fields
	private void handleThirdVerifyResult(String code, final LoginCallback callback) {
		if ("A00000".equals(code)) {
			// The cookie comes from LoginManager's stored login result, not from this response,
			// which carries only a code.
			PassportFacade.requestVerify(LoginManager.getInstance().getLoginResult().cookieQencry, new LoginCallback() {
				@Override
				public void onFailure(String errorCode, String errorMsg) {
					if (callback != null) callback.onFailure(errorCode, errorMsg);
				}

				@Override
				public void onNetworkError() {
					if (callback != null) callback.onNetworkError();
				}

				@Override
				public void onSuccess() {
					// Runs after requestVerify has stored the new current user. The four fields
					// are copied onto that user's response from LoginManager's earlier login
					// result, and the callback fires only afterwards.
					UserInfo.LoginResponse response = PassportFacade.getCurrentUser().getLoginResponse();
					response.extraFlag = LoginManager.getInstance().getLoginResult().extraFlag;
					response.extraInfo = LoginManager.getInstance().getLoginResult().extraInfo;
					response.address = LoginManager.getInstance().getLoginResult().address;
					response.zone = LoginManager.getInstance().getLoginResult().zone;
					if (callback != null) callback.onSuccess();
				}
			});
		} else if (callback != null) {
			// Any code other than A00000, including an empty one, is reported with a null message.
			callback.onFailure(code, null);
		}
	}

	/**
	 * Verifies a phone with an SMS auth code. The auth code is parameter-encoded. On success the
	 * server's verifyPhoneResult is kept in LoginManager for the next screen to decide between a
	 * new account and binding.
	 */
	public void verifyUserPhone2(final String vToken, String phone, String areaCode, String authCode, final LoginCallback callback) {
		String token = LoginManager.getInstance().getLoginToken();
		String targetUid = LoginManager2.getInstance().getUid();
		String authCookie = VipInfoUtils.getAuthCookie();
		// Example: with the switch flag on and a non-empty login token, authCookie becomes "". In every
		// other case it keeps the auth cookie.
		authCookie = SwitchLoginFlag.Companion.isEnabled() &&
				!StringUtils.isEmpty(LoginManager.getInstance().getLoginToken()) ?
				"" : authCookie;
		authCode = PassportUrls.encodeParam(authCode);
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.verifyUserPhone(token, vToken, phone, areaCode, authCode, 26, 1, targetUid, authCookie);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				notifyCancel(callback);
				// The failure is passed on as a network error before the stat context records the
				// exception under verify.action.
				LoginStatContext.getInstance().recordResult(httpException, "verify.action");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				// Every parsed reply is appended to the stat context before any branching, so
				// failures are recorded as well.
				LoginStatContext.getInstance().appendResult(code, msg, "verify.action");
				if ("A00000".equals(code)) {
					// With code A00000 each JsonUtils getter receives the possibly missing data or
					// verifyPhoneResult object; the key "accoutType" is read exactly as spelled.
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					JSONObject verifyPhoneResult = JsonUtils.getJsonObject(dataObject, "verifyPhoneResult");
					LoginInfo2 loginInfo2 = new LoginInfo2();
					loginInfo2.newUser = JsonUtils.getInt(verifyPhoneResult, "newUser");
					loginInfo2.toBind = JsonUtils.getInt(verifyPhoneResult, "toBind");
					loginInfo2.bindType = JsonUtils.getInt(verifyPhoneResult, "bind_type");
					loginInfo2.name = JsonUtils.getString(verifyPhoneResult, "name");
					loginInfo2.notAllowBindOld = JsonUtils.getInt(verifyPhoneResult, "notAllowBindOld");
					loginInfo2.accountType = JsonUtils.getString(verifyPhoneResult, "accoutType");
					LoginManager.getInstance().setLoginInfo(loginInfo2);
					if (callback != null) callback.onSuccess();
					return;
				} else if ("P00223".equals(code)) {
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					String dataString = JsonUtils.getString(dataObject, "code");
					if (dataObject != null && "G00000".equals(dataString)) {
						JSONObject dataJson = JsonUtils.getJsonObject(dataObject, "data");
						if (dataJson != null) {
							LoginInfo loginInfo = new LoginInfo();
							loginInfo.setLevel(dataJson.optInt("level"));
							loginInfo.setAuthType(dataJson.optInt("auth_type"));
							loginInfo.setToken(dataJson.optString("token"));
							LoginRegisterManager.getInstance().setRefreshToken(loginInfo.getToken());
							LoginManager.getInstance().setUserInfo(loginInfo);
							code = dataString;
						}
					}
				}
				// Reached by every non-A00000 reply, including P00223 whose nested code is not
				// G00000, which keeps the original P00223.
				if (callback != null) callback.onFailure(code, msg);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * At most one of token and authCookie is filled. Logged in with the switch flag off, or with no
	 * login token, sends the auth cookie. Logged in with the flag on and a login token, or not logged in,
	 * sends the login token as token.
	 */
	public void verifyAccount2(String country, String pwd, String passwordToken, String sdkErrorCode, boolean fromPhone, LoginCallback callback) {
		String authCookie = "";
		String token = "";
		if (PassportFacade.isLoggedIn()) {
			if (!SwitchLoginFlag.Companion.isEnabled() || StringUtils.isEmpty(LoginManager.getInstance().getLoginToken())) {
				authCookie = VipInfoUtils.getAuthCookie();
			} else {
				token = LoginManager.getInstance().getLoginToken();
			}
		} else {
			token = LoginManager.getInstance().getLoginToken();
		}
		// The account name is read after the token choice and passed to handleAuthRequest only as
		// its login-name argument.
		final String strPhones = LoginManager.getInstance().getAccountName();
		LoginVerifyInfo.getInstance().setPverifyCredentials(strPhones, "verify_account.action");
		LoginStatistics.sendVerifyBegin("");

		pwd = StringUtils.urlEncode(pwd);
		HttpRequest<UserInfo.LoginResponse> request;
		// fromPhone selects verifyAccount; otherwise verifyAccountNew also sends passwordToken.
		if (fromPhone) {
			request = PassportApi.getInstance()
					.verifyAccount(token, 1, country, pwd, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		} else {
			request = PassportApi.getInstance()
					.verifyAccountNew(token, 1, country, pwd, passwordToken, sdkErrorCode,
							LoginManager2.getInstance().getUid(), 26, authCookie);
		}
		handleAuthRequest(request, strPhones, "verify_account.action", false, callback);
	}

	/**
	 * Replaces the bound phone using a captcha token. The uid argument carries the auth cookie
	 * when logged in, else "". The old number is this instance's phoneNumber field.
	 */
	public void replacePhoneByCaptcha2(String phone, final String encSecond, String token, final LoginCallback callback) {
		String uid = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		String oldPno = getInstance().getPhoneNumber();
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.replacePhoneByCaptcha(uid, phone, encSecond, token, oldPno);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				// The code is compared as an object through opt, so only a string value "A00000"
				// matches.
				if ("A00000".equals(jsonObject.opt("code"))) {
					UserInfo userInfo = PassportFacade.copyCurrentUser();
					// The new phone number is written to a copy of the current user, which then replaces
					// the stored user.
					userInfo.getLoginResponse().phoneNumber = encSecond;
					PassportFacade.updateUserInfo(userInfo);
					if (callback != null) callback.onSuccess();
				} else {
					if (callback != null)
						callback.onFailure(jsonObject.optString("code"), jsonObject.optString("msg"));
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * The login token sent here is this instance's field, typically set by savePwd2 after P00915,
	 * not LoginManager's. The new password is parameter-encoded.
	 */
	public void modifyPasswordByCaptcha(String pwd, String token, final LoginCallback callback) {
		String uid = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		String loginToken = getInstance().getLoginToken();
		String encodedPwd = PassportUrls.encodeParam(pwd);
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.modifyPasswordByCaptcha(uid, token, loginToken, encodedPwd);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				// Success is reported even when data is absent; only a present data object leads
				// to saving its authcookie as the session.
				if ("A00000".equals(jsonObject.optString("code"))) {
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						String cookie = dataJson.optString("authcookie");
						LoginManager2.getInstance().saveSession(cookie);
					}
					if (callback != null) callback.onSuccess();
					return;
				}
				if (callback != null)
					callback.onFailure(jsonObject.optString("code"), jsonObject.optString("msg"));
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Exchanges the current auth cookie plus a token for an upgraded cookie. Nothing is reported
	 * to a caller: network failures are ignored, and on success data is read as a plain string and
	 * saved as the session only when non-empty.
	 */
	public void upgradeAuthcookie(String token) {
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.upgradeAuthcookie(VipInfoUtils.getAuthCookie(), token);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				if ("A00000".equals(jsonObject.optString("code"))) {
					String cookie = jsonObject.optString("data");
					if (!StringUtils.isEmpty(cookie)) {
						LoginManager2.getInstance().saveSession(cookie);
					}
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Confirms a registration with an auth code. statAccount falls back to "preg" when
	 * LoginManager has no account name, so the failure handling always receives a non-empty label.
	 */
	public void registerConfirm(String account, String authCode, final LoginCallback callback) {
		String accountName = LoginManager.getInstance().getAccountName();
		final String statAccount = StringUtils.isEmpty(accountName) ? "preg" : accountName;
		HttpRequest<JSONObject> request = PassportApi.getInstance().userRegisterConfirm(1, "1.0", account, authCode);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
				ErrorReporter.reportError("", httpException, "user_reg_confirm.action");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				LoginStatContext.getInstance().appendResult(code, msg, "user_reg_confirm.action");
				if ("A00000".equals(code)) {
					// On A00000 the data object is expected to be present. Its authcookie is kept
					// as LoginManager's register cookie, not saved as a session.
					String cookie = jsonObject.optJSONObject("data").optString("authcookie");
					LoginManager.getInstance().setRegisterAuthCookie(cookie);
					if (callback != null) callback.onSuccess();
				} else {
					// Side effects for the specific failure code run before the caller hears about
					// the failure, so the caller can read LoginManager's updated fields in
					// onFailure.
					handleResultCode(statAccount, "user_reg_confirm.action", code, msg, jsonObject);
					callback.onFailure(code, msg);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Applies per-code side effects of a failed response to LoginManager and this instance. code
	 * comes from optString, which yields "" for a missing key, so the switch never sees null and
	 * an empty code goes to the default branch.
	 */
	private void handleResultCode(String accountName, String action, String code, String msg, JSONObject jsonObject) {
		switch (code) {
			case "P00223": {
				// P00223 first clears user info and the finger key, then refills both from
				// data.data. A reply without the nested object therefore leaves user info null and
				// the finger key "".
				JSONObject dataJson = jsonObject.optJSONObject("data");
				LoginManager.getInstance().setUserInfo(null);
				getInstance().setFingerKey(null);
				if (dataJson != null && dataJson.optJSONObject("data") != null) {
					JSONObject innerData = dataJson.optJSONObject("data");
					LoginInfo loginInfo = new LoginInfo();
					loginInfo.setToken(innerData.optString("token"));
					loginInfo.setLevel(innerData.optInt("level"));
					loginInfo.setAuthType(innerData.optInt("auth_type"));
					LoginManager.getInstance().setUserInfo(loginInfo);
					getInstance().setFingerKey(loginInfo.getToken());
				}
				break;
			}
			// P00801 reads token, phone and area_code from the top level of the response, not from
			// data. Each one missing or empty becomes "".
			case "P00801":
				if (jsonObject != null) {
					LoginManager.getInstance().setVerifyToken(optStringOrDefault(jsonObject, "token", ""), true);
					LoginManager.getInstance().setVerifyPhone(optStringOrDefault(jsonObject, "phone", ""));
					LoginManager.getInstance().setVerifyAreaCode(optStringOrDefault(jsonObject, "area_code", ""));
				}
				break;
			// P00807 keeps the top-level data value as a string, "" when missing or empty.
			case "P00807":
				if (jsonObject != null) {
					LoginManager.getInstance().setResultData(optStringOrDefault(jsonObject, "data", ""));
				}
				break;
			default:
				LoginStatistics.onLoginFailed("RmHandleResultCode");
				break;
		}
	}

	/**
	 * Shared JSON callback for setOrChangePhoneNum2, findPasswd2 and pwdChange2. Only A00000 calls
	 * onSuccess. P00223 and P00404 first store data for a follow-up step and then fall through to
	 * onFailure with their own code. A null listener still lets these side effects run.
	 */
	public static class LoginResultCallback implements com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject> {
		private LoginCallback listener;

		public LoginResultCallback(LoginCallback listener) {
			this.listener = listener;
		}

		@Override
		public void onSuccess2(JSONObject jsonObject) {
			String code = jsonObject.optString("code");
			if ("A00000".equals(code)) {
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null) {
					String cookie = dataJson.optString("authcookie");
					// An empty authcookie is not saved, but the caller still gets onSuccess.
					if (!TextUtils.isEmpty(cookie)) {
						LoginManager2.getInstance().saveSession(cookie);
					}
				}
				if (listener != null) listener.onSuccess();
				return;
			} else if ("P00223".equals(code)) {
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null) {
					// session_id is stored even when the inner data object is missing;
					// setSessionId turns a missing value into "".
					String encToken = dataJson.optString("session_id");
					LoginRegisterManager.getInstance().setSessionId(encToken);
					JSONObject innerData = dataJson.optJSONObject("data");
					if (innerData != null) {
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.setLevel(innerData.optInt("level"));
						loginInfo.setToken(innerData.optString("token"));
						loginInfo.setAuthType(innerData.optInt("auth_type"));
						LoginRegisterManager.getInstance().setRefreshToken(loginInfo.getToken());
						LoginManager.getInstance().setUserInfo(loginInfo);
					}
				}
			} else if ("P00404".equals(code)){
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null){
					String snatchToken = dataJson.optString("snatchToken");
					String userId = dataJson.optString("uid");
					String icon = dataJson.optString("icon");
					String nickname = dataJson.optString("nickname");
					JSONArray jsonArray = dataJson.optJSONArray("vip_list");
					// vip is true only for a present, non-empty vip_list. An empty array [] or a
					// missing key gives false.
					boolean vip = jsonArray!=null && jsonArray.length()>0;
					AccountInfo accountInfo = new AccountInfo(snatchToken,userId,icon,nickname,vip);
					LoginManager.getInstance().setAccountInfo(accountInfo);
				}
			}
			// Reached by P00223, P00404 and every other non-success code, so these codes still end
			// in onFailure after their data was stored.
			if (listener != null) listener.onFailure(code, jsonObject.optString("msg"));

		}

		@Override
		public void onFailure(Object httpException) {
			if (listener != null) listener.onNetworkError();
		}
	}

	public String getFidoRequest() {
		return fidoRequest;
	}

	public int getFingerType() {
		return fingerType;
	}

	public void setAuthCookie(String cookie) {
		authCookie = cookie;
	}

	/**
	 * Returns PassportLoginManager's bind token; savePwd2 sends it as the phone number.
	 */
	public String getLocalAccount() {
		return PassportLoginManager.getInstance().getBindToken();
	}

	/**
	 * Decides fpType in checkFingerprintSetup: 1 when finger login is enabled in PassportPrefs,
	 * else 2.
	 */
	public boolean hasLocalFingerprint() {
		return PassportPrefs.isFingerLoginEnabled();
	}

	/**
	 * Skipped without an auth cookie. Both outcomes of the request are ignored.
	 */
	public void deleteFinger() {
		String authCookie = VipInfoUtils.getAuthCookie();
		if (StringUtils.isEmpty(authCookie)) {
			return;
		}
		HttpRequest<JSONObject> request = PassportApi.getInstance().delFinger(authCookie);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				//do nothing
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				//do nothing
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Logged in sends the auth cookie and address; otherwise the login token is used as name. Account
	 * type is 26 when flag is set, else 3. pwd is the encrypted name if present, else the
	 * encrypted token a login left for the binding (getRegisterSource) when login is enabled, else "".
	 */
	public void bindPhoneNumber2(boolean flag, String areaCode, final String phoneNumber, String authCode, String password,
								 final LoginCallback callback) {
		String authCookie = "";
		String address = "";
		String name = "";
		if (PassportFacade.isLoggedIn()) {
			authCookie = VipInfoUtils.getAuthCookie();
			address = PassportFacade.getCurrentUser().getLoginResponse().address;
		} else {
			name = LoginManager.getInstance().getLoginToken();
		}
		// Example: flag true sends "26", flag false sends "3", as strings.
		int accountType = flag ? 26 : 3;
		String pwd = "";
		if (!TextUtils.isEmpty(name)) {
			pwd = StringUtils.encrypt(name);
		} else if (LoginManager.getInstance().isLoginEnabled()) {
			pwd = StringUtils.encrypt(LoginManager.getInstance().getRegisterSource());
		}

		// The auth code, the parameter-encoded password and the fallback fingerprint are each
		// encrypted, while phone number, area code and address go as given.
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.bindPhoneNumber(areaCode, phoneNumber, authCookie, StringUtils.encrypt(authCode), "1",
						StringUtils.encrypt(PassportUrls.encodeParam(password)),
						StringUtils.encrypt(FingerPrintHelper.getFallbackFingerPrint()), address, String.valueOf(accountType), pwd);

		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				if ("A00000".equals(jsonObject.optString("code"))) {
					String token = null;
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						token = dataJson.optString("authcookie");
					}
					// A logged-in user gets a copy updated with the new phone number, zone "3" and
					// the new cookie when there is one. Otherwise the cookie, which may be null if
					// data is absent, starts verification.
					if (PassportFacade.isLoggedIn()) { // From login
						UserInfo userInfo = PassportFacade.copyCurrentUser();
						userInfo.getLoginResponse().phoneNumber = phoneNumber;
						userInfo.getLoginResponse().zone = "3";
						if (!StringUtils.isEmpty(token)) {
							userInfo.getLoginResponse().cookieQencry = token;
						}
						PassportFacade.updateUserInfo(userInfo);
						if (callback != null) callback.onSuccess();
					} else { // Go to login
						// requestVerify receives the callback directly, so it reports the login's
						// final outcome itself.
						PassportFacade.requestVerify(token, callback);
					}
				} else {
					if (callback != null)
						callback.onFailure(jsonObject.optString("code"), jsonObject.optString("msg"));
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Fetches a FIDO registration request with the auth cookie. Success requires code A00000, a
	 * non-empty data.fido that parses as JSON, and a non-empty uafRequest inside it. Example:
	 * A00000 with fido "" ends as onFailure("A00000", msg), and fidoRequest keeps its old value.
	 */
	public void preSetFinger2(String keystoreChallenge, int fpType, int fpAction, final LoginCallback callback) {
		String uid = VipInfoUtils.getAuthCookie();
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.preSetFinger(uid, keystoreChallenge, fpType, fpAction);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				if ("A00000".equals(code)) {
					JSONObject dataJsonObject = JsonUtils.getJsonObject(jsonObject, "data");
					if (dataJsonObject != null) {
						String fidoJson = JsonUtils.getString(dataJsonObject, "fido");
						if (!StringUtils.isEmpty(fidoJson)) {
							try {
								String fidoRequest = JsonUtils.getString(new JSONObject(fidoJson), "uafRequest");
								if (!StringUtils.isEmpty(fidoRequest)) {
									LoginRegisterManager.this.setFidoRequest(fidoRequest);
									if (callback != null) callback.onSuccess();
									return;
								}
							} catch (JSONException e) {
								LogUtils2.log(TAG, e.getMessage());
							}
						}
					}
				}
				if (callback != null) callback.onFailure(code, msg);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Clears LoginManager's guest-login flag before the request and always uses fpAction 1.
	 */
	public void presetFingerWithType(String keystoreChallenge, int fpType, final LoginCallback callback) {
		LoginManager.getInstance().setGuestLogin(false);
		preSetFinger2(keystoreChallenge, fpType, 1, callback);
	}

	public String getLoginToken() {
		return loginToken;
	}

	public String getKeystoreChallenge() {
		return keystoreChallenge;
	}

	public String getLocalSecret() {
		return PassportLoginManager.getInstance().getPendingPhone();
	}

	/**
	 * Pure delegation; PassportLoginManager sends the SMS verification and reports the result to
	 * callback.
	 */
	public void sendCodeLogin(String tag, String tradeNo, String smsCode, int checkFlag, LoginCallback callback) {
		PassportLoginManager.getInstance().verifySmsCode2(tag, tradeNo, smsCode, checkFlag, callback);
	}

	/**
	 * The default Device comes from Device.create(0) on first use unless setDevice stored one
	 * earlier.
	 */
	public Device getDevice() {
		if (device == null) {
			device = Device.create(0);
		}
		return device;
	}

	/**
	 * 设置设备信息
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Writes keystoreChallenge, the value getKeystoreChallenge returns.
	 */
	public void setPendingToken(String token) {
		keystoreChallenge = token;
	}

	/**
	 * Normalizes null or empty to "", so getRefreshToken returns null only before any set.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = StringUtils.isEmpty(refreshToken) ? "" : refreshToken;
	}

	public void setLoginToken(String token) {
		loginToken = token;
	}

	public void setSessionToken(String token) {
		sessionToken = token;
	}

	public void setSessionId(String token) {
		sessionId = StringUtils.isEmpty(token) ? "" : token;
	}

	/**
	 * Stores the value in PassportLoginManager as its pending phone, which getLocalSecret reads
	 * back.
	 */
	public void saveUserData(String localSecret) {
		PassportLoginManager.getInstance().setPendingPhone(localSecret);
	}

	public void setFingerKey(String key) {
		fingerKey = StringUtils.isEmpty(key) ? "" : key;
	}

	public void setSnatchToken(String snatchToken) {
		this.snatchToken = snatchToken;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getFingerKey() {
		return fingerKey;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getAuthCookie() {
		return authCookie;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getSnatchToken() {
		return snatchToken;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setFingerType(int fingerType) {
		this.fingerType = fingerType;
	}

	public void setSnatchInfo(UserInfo.LoginResponse snatchInfo) {
		this.snatchInfo = snatchInfo;
	}

	public void setFidoRequest(String fidoRequest) {
		this.fidoRequest = fidoRequest;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	/**
	 * Returns PassportLoginManager's upgrade token.
	 */
	public String getLocalPhone() {
		return PassportLoginManager.getInstance().getUpgradeToken();
	}

	/**
	 * general selects the login token as token; otherwise the token held by PassportLoginManager is
	 * used. A success code without data is reported as onError("A00000", msg).
	 */
	public void setPwd2(String pwd, boolean general, final LoginCallback callback) {
		// Example: general true sends LoginManager's login token, general false sends
		// PassportLoginManager's.
		String tokenId = general ? LoginManager.getInstance().getLoginToken() : PassportLoginManager.getInstance().getLoginToken();
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.setPassword(VipInfoUtils.getAuthCookie(), PassportUrls.encodeParam(pwd), tokenId,
						FingerPrintHelper.getFallbackFingerPrint());
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				// A00000 alone is not enough: the data object must exist, and then its authcookie
				// is saved before onSuccess.
				if ("A00000".equals(jsonObject.optString("code"))) {
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						String cookie = dataJson.optString("authcookie");
						LoginManager2.getInstance().saveSession(cookie);
						if (callback != null) callback.onSuccess();
						return;
					}
				}
				if (callback != null)
					callback.onFailure(jsonObject.optString("code"), jsonObject.optString("msg"));
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Binds a phone with the given account name and credentials. Logged in, it sends the auth
	 * cookie and stored address; otherwise the login token, or failing that the pending account
	 * while login is enabled, goes as the last argument. isBindOldAccount selects bindPhoneNumber;
	 * otherwise bindPhoneNumberNew also sends verifyToken.
	 */
	public void bindPhoneNumberDirect(boolean isFromPhone, String loginName, final String strPwd, String verifyToken,
									  String sdkErrorCode, String emailAndMobile, boolean isBindOldAccount, final LoginCallback callback) {
		String authCookie = "";
		String address = "";
		String name = "";
		if (PassportFacade.isLoggedIn()) {
			authCookie = VipInfoUtils.getAuthCookie();
			address = PassportFacade.getCurrentUser().getLoginResponse().address;
		} else {
			name = LoginManager.getInstance().getLoginToken();
		}
		final int accountType = isFromPhone ? 26 : 3;
		if (TextUtils.isEmpty(name)) {
			name = LoginManager.getInstance().isLoginEnabled() ? LoginManager.getInstance().getPendingAccount() : "";
		}
		// Read when the request is built, so the later login uses the account name from that
		// moment even if LoginManager changes before the response arrives.
		final String accountName = LoginManager.getInstance().getAccountName();
		HttpRequest<JSONObject> request;
		if (isBindOldAccount) {
			request = PassportApi.getInstance()
					.bindPhoneNumber(loginName, strPwd, authCookie, sdkErrorCode, "1", PassportUrls.encodeParam(emailAndMobile),
							FingerPrintHelper.getFallbackFingerPrint(), address, String.valueOf(accountType), name);
		} else {
			request = PassportApi.getInstance()
					.bindPhoneNumberNew(loginName, strPwd, verifyToken, authCookie, sdkErrorCode, "1", PassportUrls.encodeParam(emailAndMobile),
							FingerPrintHelper.getFallbackFingerPrint(), address, String.valueOf(accountType), name);
		}

		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
				ErrorReporter.reportError("RMbindPhoneNewE", httpException, "direct_bind_phone.action");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				LoginStatContext.getInstance().appendResult(code, msg, "direct_bind_phone.action");
				if ("A00000".equals(code)) {
					String token = null;
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						token = dataJson.optString("authcookie");
					}
					// Login state is checked again when the response arrives, not reused from the
					// request step.
					if (PassportFacade.isLoggedIn()) { // From login
						UserInfo userInfo = PassportFacade.copyCurrentUser();
						userInfo.getLoginResponse().phoneNumber = strPwd;
						userInfo.getLoginResponse().zone = "3";
						if (!StringUtils.isEmpty(token)) {
							userInfo.getLoginResponse().cookieQencry = token;
						}
						PassportFacade.updateUserInfo(userInfo);
						if (callback != null) callback.onSuccess();
					} else { // Go to login
						// Not logged in: the returned cookie, which may be null when data is
						// missing, starts a login through requestWithFlag with the captured
						// account name.
						PassportFacade.requestWithFlag(token, true, accountName, callback);
					}
				} else {
					if (callback != null)
						callback.onFailure(code, msg);
					// The failure statistic is sent after the caller has been notified.
					LoginStatistics.onLoginFailed("RMbindPhoneNew");
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Common response path for thirdpartyRegister, switchLogin2, bindLogin and verifyAccount2. It
	 * parses with UserInfoParser(2). On A00000 it sets account type 1 and passes the cookie and
	 * clearId to dispatchRequest, which then owns reporting to callback. Other codes report
	 * resultCode with the email field as the message.
	 */
	private void handleAuthRequest(HttpRequest<UserInfo.LoginResponse> request, final String loginName, final String action, final boolean clearId, final LoginCallback callback) {
		request.setParser(new UserInfoParser(2))
				.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<UserInfo.LoginResponse>() {
					@Override
					public void onFailure(Object httpException) {
						if (callback != null)
							callback.onNetworkError();
						ErrorReporter.reportError("RMVerificationPhoneE", httpException, action);
					}

					@Override
					public void onSuccess2(UserInfo.LoginResponse loginResponse) {
						if (null != loginResponse) {
							LoginStatContext.getInstance().appendResult(loginResponse.resultCode, loginResponse.email, action);
							if ("A00000".equals(loginResponse.resultCode)) {
								LoginManager2.getInstance().setAccountType(1);
								// The success statistic is sent right after dispatching, before
								// that follow-up request has answered.
								PassportFacade.dispatchRequest(loginResponse.cookieQencry, true, "", clearId, callback);
								LoginStatistics.sendVerifySuccess("RMVerificationPhone");
							} else {
								if (callback != null) callback.onFailure(loginResponse.resultCode, loginResponse.email);
								LoginStatistics.onLoginFailed("RMVerificationPhoneResponse");
							}
						} else {
							// An unparseable reply is recorded as code "-1" with "otherError" and
							// reaches the caller as onFailure(null, null).
							if (callback != null) callback.onFailure(null, null);
							LoginStatContext.getInstance().appendResult("-1", "otherError", action);
							LoginStatistics.onLoginFailed("RMVerificationPhone");
						}
					}

				});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * authCookie is sent only when logged in and the switch login flag is off. Returns the request URL
	 * right away, before any response arrives.
	 */
	public String savePwd2(String pwd, final SavePwdCallback callback) {
		// 如果是登录场景, 添加uid
		String authCookie = PassportFacade.isLoggedIn() ? VipInfoUtils.getAuthCookie() : "";
		// Example: logged in with the switch flag off sends the auth cookie; logged in with the
		// flag on, or logged out, sends "".
		if (SwitchLoginFlag.Companion.isEnabled()) {
			authCookie = "";
		}
		String phoneNumber = LoginRegisterManager.getInstance().getLocalAccount();
		String encodedPwd = PassportUrls.encodeParam(pwd);
		String fallbackFp = FingerPrintHelper.getFallbackFingerPrint();
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.savePwd(authCookie, phoneNumber, encodedPwd, fallbackFp);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				if ("A00000".equals(jsonObject.optString("code"))) {
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						String cookie = dataJson.optString("authcookie");
						LoginManager2.getInstance().saveSession(cookie);
					}
					if (callback != null) callback.onSuccess();
					return;
				}
				// P00915 keeps data.token as this instance's login token for
				// modifyPasswordByCaptcha. The session tag is set only when a callback exists, and
				// then onVerifyRequired is called instead of onFailure.
				if ("P00915".equals(jsonObject.opt("code"))) {
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						String token = dataJson.optString("token");
						setLoginToken(token);
					}
					if (callback != null) {
						LoginManager.getInstance().setSessionTag("/pages/secure/password/new_save_pwd.action");
						callback.onVerifyRequired();
					}
					return;
				}
				if (callback != null)
					callback.onFailure(jsonObject.optString("code"), jsonObject.optString("msg"));
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
		// Returns the URL right after queuing the request, so the caller gets it before any
		// response.
		return request.getUrl();
	}

	/**
	 * The three notify helpers make each callback call null-safe; notifyCancel reports through
	 * onNetworkError.
	 */
	private void notifyFailure(LoginCallback callback, String code, String msg) {
		if (callback != null) callback.onFailure(code, msg);
	}

	private void notifyCancel(LoginCallback callback) {
		if (callback != null) callback.onNetworkError();
	}

	private void notifySuccess(LoginCallback callback) {
		if (callback != null) callback.onSuccess();
	}

	/**
	 * Checks with the server whether a fingerprint is set for the current account and stores the
	 * answer locally. When PassportPrefs says fingerprint is not available for this uid, the
	 * stored status, auth type and registered flag are all reset and onFailure("", "") is sent
	 * without any request.
	 */
	public void checkFingerprintSetup(final LoginCallback callback) {
		if (!PassportPrefs.isFingerAvailedWithUid()) {
			PassportSpUtils.saveFingerStatus("");
			saveFingerAuthType(0);
			FingerTypeStore.setFingerRegistered(false);
			notifyFailure(callback, "", "");
			return;
		}
		final String authCookie = VipInfoUtils.getAuthCookie();
		int fpType = getInstance().hasLocalFingerprint() ? 1 : 2;
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.checkIfSetFingerAlready(authCookie, fpType)
				.setRetries(3000).setTimeout(0);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				FingerTypeStore.setFingerRegistered(false);
				notifyCancel(callback);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
				int authType = JsonUtils.getInt(dataObject, "auth_type");
				// Status and auth type are stored for every parsed reply, successful or not,
				// before the branch.
				PassportSpUtils.saveFingerStatus(code);
				saveFingerAuthType(authType);
				// Both conditions must hold. Example: A00000 on a device where FingerCapability is
				// unavailable marks the finger as not registered and ends in onFailure("A00000",
				// msg).
				if ("A00000".equals(code) && FingerCapability.isAvailable()) {
					FingerTypeStore.setFingerRegistered(true);
					notifySuccess(callback);
				} else {
					FingerTypeStore.setFingerRegistered(false);
					notifyFailure(callback, code, msg);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Asks the server to refresh the environment check's refresh token. The request carries the
	 * cookie, uid, device key, model, fallback fingerprint, a seconds timestamp, version "1.0" and
	 * a key pair chosen by login type.
	 */
	public void checkEnvRefresh(String refreshToken, int fpType, final LoginCallback callback) {
		String authCookie = VipInfoUtils.getAuthCookie();
		String uid = LoginManager2.getInstance().getUid();
		String deviceKey = PassportFacade.getPassportConfig().getDeviceKey();
		String deviceName = StringUtils.getDeviceModel();
		String fallbackFp = FingerPrintHelper.getFallbackFingerPrint();
		// Seconds, not milliseconds: 12345678 ms becomes "12345". queryServerFingerType sends
		// milliseconds instead.
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		AppCredentials credentials = PassportConfigHolder.getInstance().getConfig();

		String keyName;
		String keyValue;

		int loginType = LoginManager.getInstance().getLoginType();
		// Login type 2 sends partnerId under "CUCC", type 3 sends merchantId under "CTCC", and any
		// other type sends the appId under "CMCC".
		if (loginType == 2) {
			keyValue = credentials.partnerId;
			keyName = "CUCC";
		} else if (loginType == 3) {
			keyValue = credentials.merchantId;
			keyName = "CTCC";
		} else {
			keyValue = (String) PassportConfig.getInstance().appId;
			keyName = "CMCC";
		}
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.envCheckRefreshToken(refreshToken, authCookie, keyName, uid, fpType, deviceKey, deviceName, fallbackFp,
						timestamp, "1.0", keyValue);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				notifyCancel(callback);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				if ("A00000".equals(code)) {
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					// A00000 without a data object is reported as onFailure("A00000", msg); with
					// data the new refresh token replaces the old one, "" if missing.
					if (dataObject != null) {
						String refresh = JsonUtils.getString(dataObject, "refreshToken");
						LoginRegisterManager.getInstance().setRefreshToken(refresh);
						notifySuccess(callback);
						return;
					}
				}
				notifyFailure(callback, code, msg);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Starts a keystore fingerprint login. The challenge is cleared before sending, so after a
	 * failure getChallenge returns "" and not a challenge left by an earlier request.
	 */
	public void preIqiyiKeystoreLogin(String smsKey, final LoginCallback callback) {
		setChallenge("");
		final String keystoreAuth = "pfg_iqiyi_keystore";
		LoginVerifyInfo.getInstance().setPverifyCredentials(keystoreAuth, "ks_request.action");
		LoginStatistics.sendVerifyBegin("");
		LoginStatistics.onLoginStart("RmPreIqiyiFp", keystoreAuth);
		HttpRequest<JSONObject> request = PassportApi.getInstance().preIqiyiKeystoreFingerLogin(smsKey);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				LogUtils2.log(TAG, "preIqiyiFingerLogin, onFailed" + httpException);
				notifyCancel(callback);
				ErrorReporter.reportFailure("", httpException);
				ErrorReporter.reportError("", httpException, "ks_request.action");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				LogUtils2.log(TAG, "preIqiyiFingerLogin result is : " + jsonObject);
				String code = JsonUtils.getString(jsonObject, "code");
				String message = JsonUtils.getString(jsonObject, "msg");
				LoginStatContext.getInstance().appendResult(code, message, "ks_request.action");
				if ("A00000".equals(code)) {
					LoginStatistics.sendVerifySuccess("");
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					String challenge = JsonUtils.getString(dataObject, "challenge");
					int verify = JsonUtils.getInt(dataObject, "needVerify");
					setChallenge(challenge);
					// needVerify becomes true only for the value 1; any other value gives false.
					setNeedVerify(verify == 1 ? true : false);
					notifySuccess(callback);
					return;
				} else {
					// The failure statistic is sent here, then the shared notifyFailure call below
					// reports to the caller.
					LoginStatistics.sendVerifyFailed("", code, message);
				}
				notifyFailure(callback, code, message);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Starts keystore fingerprint registration for the logged-in account using its auth cookie. As
	 * in preIqiyiKeystoreLogin, the challenge is cleared first and set again only on A00000.
	 */
	public void preRegIqiyiKeystore2(String smsKey, final LoginCallback callback) {
		setChallenge("");
		final String authCookie = VipInfoUtils.getAuthCookie();
		final LoginVerifyInfo verifyInfo = LoginVerifyInfo.getInstance();
		final String keystoreAuth = "pfg_iqiyi_keystore";
		verifyInfo.setPverifyCredentials(keystoreAuth, "ks_init.action");
		LoginStatistics.sendVerifyBegin("");
		HttpRequest<JSONObject> request = PassportApi.getInstance().preRegIqiyiKeystore(authCookie, smsKey);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				notifyCancel(callback);
				ErrorReporter.reportFailure("", httpException);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				// Every parsed reply's code and message are kept in LoginVerifyInfo before the
				// branch.
				verifyInfo.setCodeAndExtra(code, msg);
				if ("A00000".equals(code)) {
					LoginStatistics.sendVerifySuccess("");
					JSONObject dataObject = JsonUtils.getJsonObject(jsonObject, "data");
					String challenge = JsonUtils.getString(dataObject, "challenge");
					setChallenge(challenge);
					notifySuccess(callback);
					return;
				} else {
					LoginStatistics.sendVerifyFailed("", code, msg);
				}
				notifyFailure(callback, code, msg);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Asks the server which fingerprint scheme to use and passes its fido uafRequest to
	 * FidoClient.checkSupport, whose answer handleFingerSupportResult turns into stored
	 * preferences. No callback exists; failures and parse errors are only logged.
	 */
	public void queryServerFingerType() {
		final String strTimestamp = String.valueOf(System.currentTimeMillis());
		HttpRequest<JSONObject> request = PassportApi.getInstance().queryServerFingerVerifyType(strTimestamp);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				LogUtils2.log("FingerSDKLoginHelper-->", "query server support fingerType failed");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				if ("A00000".equals(code)) {
					JSONObject dataObject = jsonObject.optJSONObject("data");
					if (dataObject != null) {
						String status = dataObject.optString("fido");
						if (!TextUtils.isEmpty(status)) {
							try {
								String uafRequest = new JSONObject(status).optString("uafRequest");
								FidoClient.checkSupport(uafRequest, new Callback<String>() {
									@Override
									public void onSuccess(String s) {
										handleFingerSupportResult(s);
									}
								});
							} catch (JSONException e) {
								LogUtils2.log("FingerSDKLoginHelper-->", "check finger exception : " + e.getMessage());
							}
						}
					}
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Maps the support answer to stored login-mode preferences. The result is parsed as an int,
	 * with 0 for unparsable text.
	 */
	private void handleFingerSupportResult(String result) {
		LogUtils2.log("FingerSDKLoginHelper-->", "GuoMinRenZheng return result is : " + result);
		int fingerType = StringUtils.parseIntOrDefault(result, 0);
		long checkFingerTimeStamp = 0;
		switch (fingerType) {
			// Types 1 and 2 switch on exactly one of the FIDO and keystore login states and stamp
			// the current time as the check time.
			case 1:
				checkFingerTimeStamp = System.currentTimeMillis();
				PassportPrefs.setFidoLoginState(true);
				PassportPrefs.setKeystoreLoginState(false);
				LogUtils2.log("FingerSDKLoginHelper-->", "support finger fido type finally");
				break;
			case 2:
				checkFingerTimeStamp = System.currentTimeMillis();
				PassportPrefs.setKeystoreLoginState(true);
				PassportPrefs.setFidoLoginState(false);
				LogUtils2.log("FingerSDKLoginHelper-->", "support finger keystore type finally");
				break;
			default:
				// Any other value is shifted down by 3. Example: "5" saves type 2 under key "1",
				// while "0" or unparsable text gives -3 and clears that entry. The check time
				// stays 0 on this branch.
				fingerType -= 3;
				if (fingerType >= 0) {
					FingerTypeStore.saveFingerType("1", String.valueOf(fingerType));
				} else {
					FingerTypeStore.clearFingerType("1");
				}
				LogUtils2.log(TAG, "guominrenzheng can judge support none，so judge by local method");
				if (FingerTypeStore.isKeystoreSupported()) {
					PassportPrefs.setKeystoreLogin(true);
					PassportPrefs.setFidoLoginState(false);
					LogUtils2.log("FingerSDKLoginHelper-->", "support keystore for local test");
				} else {
					LogUtils2.log("FingerSDKLoginHelper-->", "support none type finally");
				}
				break;
		}
		// Written on every call, so the default branch stores 0.
		PassportPrefs.setCheckFingerTime(checkFingerTimeStamp);
	}

	/**
	 * Finishes a keystore login with the signed challenge. LoginResponseCallback receives
	 * "pfg_iqiyi_keystore" as the action passed on to requestWithFlag and "ks_response.action" as
	 * the statistics tag.
	 */
	public void confirmKeystoreLogin(String keystoreSign, String keystoreKeyId, String smsKey, final LoginCallback callback) {
		LoginVerifyInfo.getInstance().setPverifyCredentials("pfg_iqiyi_keystore", "ks_response.action");
		LoginStatistics.sendVerifyBegin("");
		HttpRequest<JSONObject> request = PassportApi.getInstance().confirmIqiyiKeystoreingerLogin(keystoreSign, keystoreKeyId, smsKey);
		request.setCallback(new LoginResponseCallback(callback, "pfg_iqiyi_keystore", "ks_response.action"));
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Completes keystore registration with the signed challenge. On success the stored auth type
	 * becomes 3 and the finger is marked registered; a failure or network error marks it
	 * unregistered.
	 */
	public void regIqiyiKeystoreFinger2(String smsKey, String keystoreChallenge, final LoginCallback callback) {
		final LoginVerifyInfo info = LoginVerifyInfo.getInstance();
		final String keystoreAuth = "pfg_iqiyi_keystore";
		info.setPverifyCredentials(keystoreAuth, "ks_set.action");
		LoginStatistics.sendVerifyBegin("");
		String uid = VipInfoUtils.getAuthCookie();
		HttpRequest<JSONObject> request = PassportApi.getInstance().regIqiyiKeystoreFinger(uid, smsKey, keystoreChallenge);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				FingerTypeStore.setFingerRegistered(false);
				notifyCancel(callback);
				ErrorReporter.reportFailure("", httpException);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String msg = JsonUtils.getString(jsonObject, "msg");
				info.setCodeAndExtra(code, msg);
				if ("A00000".equals(code)) {
					LoginStatistics.sendVerifySuccess("");
					PassportSpUtils.saveAuthType(3);
					notifySuccess(callback);
					FingerTypeStore.setFingerRegistered(true);
				} else {
					LoginStatistics.sendVerifyFailed("", code, msg);
					FingerTypeStore.setFingerRegistered(false);
					notifyFailure(callback, code, msg);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Switches finger login on for the given keys; only code A00000 counts as success.
	 */
	public void turnOnFingerLogin(String smsKey, String fingerKey, final LoginCallback callback) {
		HttpRequest<JSONObject> request = PassportApi.getInstance().turnOnLoginFinger(smsKey, fingerKey);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				notifyCancel(callback);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String message = JsonUtils.getString(jsonObject, "msg");
				if ("A00000".equals(code)) {
					notifySuccess(callback);
				} else {
					notifyFailure(callback, code, message);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Switches the keystore finger off for the current auth cookie; any other code than A00000 is
	 * passed on as a failure.
	 */
	public void turnOffFingerLogin(final LoginCallback callback) {
		String uid = VipInfoUtils.getAuthCookie();
		HttpRequest<JSONObject> request = PassportApi.getInstance().turnOffSelfKeystoreFinger(uid);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				notifyCancel(callback);
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = JsonUtils.getString(jsonObject, "code");
				String message = JsonUtils.getString(jsonObject, "msg");
				if ("A00000".equals(code)) {
					notifySuccess(callback);
				} else {
					notifyFailure(callback, code, message);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Writes the auth type through PassportSpUtils; checkFingerprintSetup calls it with the
	 * server's auth_type or with 0.
	 */
	public void saveFingerAuthType(int saveFingerAuthType) {
		PassportSpUtils.saveAuthType(saveFingerAuthType);
	}

	/**
	 * Example: fpType 1 labels the login "pfg_fido", and any other value labels it "pfg_keystore".
	 * The label goes to LoginResponseCallback as the action passed on to requestWithFlag.
	 */
	public void confirmFingerLogin2(String uafResponse, String encKeyId, int fpType, String fpData, final LoginCallback callback) {
		String authType = fpType == 1 ? "pfg_fido" : "pfg_keystore";
		HttpRequest<JSONObject>
				request = PassportApi.getInstance().confirmFingerLogin(uafResponse, encKeyId, fpType, fpData);
		request.setCallback(new LoginResponseCallback(callback, authType, "response.action"));
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Same as requestFingerVerifyWithExtra with an empty xToken.
	 */
	public void requestFingerVerify(int fpType, String keystoreChallenge, String keySignature, final SmsCodeCallback callback) {
		requestFingerVerifyWithExtra(fpType, keystoreChallenge, keySignature, "", callback);
	}

	/**
	 * Requires a non-null callback, since each SmsCallback outcome is forwarded to it directly.
	 * onNeedVerify is reported as onOverLimit.
	 */
	public void requestFingerVerifyWithExtra(int fpType, String keystoreChallenge, String keySignature, String xToken, final SmsCodeCallback callback) {
		PassportLoginManager.getInstance().sendSmsCode(fpType, keystoreChallenge, keySignature, "", xToken, new SmsCallback() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}

			@Override
			public void onNeedVerify(String code, String msg) {
				callback.onOverLimit(code, msg);
			}

			@Override
			public void onFailure(String code, String msg) {
				callback.onFailure(code, msg);
			}

			@Override
			public void onError(Object error) {
				callback.onNetworkError(error);
			}
		});
	}

	/**
	 * Logs the fingerprint out for the given type. Success is judged by a non-empty data.fido, not
	 * by the code. Example: A00000 without fido ends in onFailure("A00000", msg).
	 */
	public void logoutFinger(int fpType, final LoginCallback callback) {
		String uid = VipInfoUtils.getAuthCookie();
		HttpRequest<JSONObject> request = PassportApi.getInstance().logoutFinger(uid, fpType);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				JSONObject dataJson = jsonObject.optJSONObject("data");
				String fido = dataJson != null ? dataJson.optString("fido") : "";
				if (!StringUtils.isEmpty(fido)) {
					if (callback != null) callback.onSuccess();
					return;
				}
				if (callback != null) callback.onFailure(code, msg);
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	public void setOrChangePhoneNum2(String token, final String newPhone, final String verifySmsCode,
									 String pwd, final String fingerXToken, int operateErrorCode, final LoginCallback callback) {
		// A null token is sent as "", so the request always carries the parameter.
		token = TextUtils.isEmpty(token) ? "" : token;
		String authCookie = VipInfoUtils.getAuthCookie();
		String encodedSmsCode = PassportUrls.encodeParam(verifySmsCode);
		String targetUid = LoginManager2.getInstance().getUid();
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.setOrChangePhoneNum(token, newPhone, authCookie, encodedSmsCode, pwd, fingerXToken,
						targetUid, operateErrorCode,
						1, "1.1");
		// LoginResultCallback handles the reply, so P00223 and P00404 store follow-up data before
		// onFailure.
		request.setCallback(new LoginResultCallback(callback));
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Recovers a password with the given mode and verification code. The code and area code are
	 * parameter-encoded, the mobile number is sent as given, and the URL is returned as soon as
	 * the request is queued.
	 */
	public String findPasswd2(final String passwordMode, String code, String mobile, String areaCode, int fpType,
							final LoginCallback callback) {
		code = PassportUrls.encodeParam(code);
		areaCode = PassportUrls.encodeParam(areaCode);
		String targetUid = LoginManager2.getInstance().getUid();
		String passportApiVersion = "1.1";
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.findPasswd(code, passwordMode, mobile, areaCode, fpType, 1, targetUid, passportApiVersion);
		request.setCallback(new LoginResultCallback(callback));
		PassportFacade.getHttpExecutor().sendRequest(request);
		return request.getUrl();
	}

	/**
	 * Changes the password of the logged-in user. The user's stored phone number is URL-encoded
	 * and then parameter-encoded, two layers, while mobile gets parameter encoding only.
	 */
	public String pwdChange2(String phone, String mobile, String code, int fpType, final LoginCallback callback) {
		String targetUid = LoginManager2.getInstance().getUid();
		String passportApiVersion = "1.1";
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.chpasswd(phone, VipInfoUtils.getAuthCookie(), passportApiVersion, code, PassportUrls.encodeParam(mobile),
						VipInfoUtils.getUserAreaCode(), PassportUrls.encodeParam(StringUtils.urlEncode(VipInfoUtils.getUserPhoneNumber())), fpType,
						1, targetUid, FingerPrintHelper.getFallbackFingerPrint());
		request.setCallback(new LoginResultCallback(callback));
		PassportFacade.getHttpExecutor().sendRequest(request);
		return request.getUrl();
	}

	/**
	 * The user fetch after a login reports through AuthCallback; its failures reach the flow's
	 * onFailure.
	 */
	private static AuthCallback asAuthCallback(final LoginCallback callback) {
		return new AuthCallback() {
			@Override
			public void onSuccess() {
				if (callback != null) callback.onSuccess();
			}

			@Override
			public void onFailed(String code, String msg) {
				if (callback != null) callback.onFailure(code, msg);
			}

			@Override
			public void onNetworkError() {
				if (callback != null) callback.onNetworkError();
			}
		};
	}

	/**
	 * Double-checked locking: the unlocked check avoids the lock once the instance exists, and the
	 * second check inside the lock stops two threads from each creating one.
	 */
	public static LoginRegisterManager getInstance() {
		if (instance == null) {
			synchronized (LoginRegisterManager.class) {
				if (instance == null) {
					instance = new LoginRegisterManager();
				}
			}
		}
		return instance;
	}

	private LoginRegisterManager() {
		fingerType = 0;
	}

	/**
	 * Returns default_ for a null object and for a missing or empty value. Example: {"phone":""}
	 * with default "" gives "".
	 */
	private String optStringOrDefault(JSONObject json, String name, String default_) {
		if (json == null) {
			return default_;
		}
		String result = json.optString(name);
		if (TextUtils.isEmpty(result)) {
			return default_;
		}
		return result;
	}

	/**
	 * Sets finger login for the current auth cookie with the given auth type, token and flag; only
	 * A00000 reports success.
	 */
	public void setLoginFinger2(int authType, String token, int fingerFlag, final LoginCallback callback) {
		String uid = VipInfoUtils.getAuthCookie();
		HttpRequest<JSONObject> request = PassportApi.getInstance().setLoginFinger(uid, authType, token, fingerFlag);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				if ("A00000".equals(code)) {
					if (callback != null) callback.onSuccess();
				} else {
					if (callback != null) callback.onFailure(code, msg);
				}
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Requests a fingerprint login challenge with the snatch token and signature. The login-start
	 * statistic is labeled "pfg_fido" for type 1 and "pfg_keystore" otherwise.
	 */
	public void requestFingerLogin2(String snatchToken, String keystoreSign, int type, final LoginCallback callback) {
		LoginStatistics.onLoginStart("RmReqFp", type == 1 ? "pfg_fido" : "pfg_keystore");
		HttpRequest<JSONObject> request = PassportApi.getInstance()
				.requestFingerLogin(snatchToken, keystoreSign, type);
		request.setCallback(new com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject>() {
			@Override
			public void onFailure(Object httpException) {
				if (callback != null) callback.onNetworkError();
				ErrorReporter.reportError("RmRequestFingerLoginE", httpException, "request.action");
			}

			@Override
			public void onSuccess2(JSONObject jsonObject) {
				String code = jsonObject.optString("code");
				String msg = jsonObject.optString("msg");
				LoginStatContext.getInstance().appendResult(code, msg, "request.action");
				if ("A00000".equals(code)) {
					LoginStatistics.sendVerifySuccess("");
					JSONObject dataJson = jsonObject.optJSONObject("data");
					if (dataJson != null) {
						String fidoJson = dataJson.optString("fido");
						int needVerify = dataJson.optInt("needVerify");
						// needVerify is stored before the fido JSON is parsed, so it stays set
						// even when parsing fails.
						setNeedVerify(needVerify == 1);
						try {
							// A missing fido gives "", which is not valid JSON, so the exception
							// below leads to onFailure("A00000", msg).
							String fidoRequest = new JSONObject(fidoJson).optString("uafRequest");
							LoginRegisterManager.this.setFidoRequest(fidoRequest);
							if (callback != null) callback.onSuccess();
							return;
						} catch (JSONException e) {
							LogUtils2.log(TAG, e.getMessage());
						}
					}
				}
				if (callback != null) callback.onFailure(code, msg);
				// The failure statistic is sent after the caller is notified, for both server
				// failures and parse failures.
				LoginStatistics.onLoginFailed("RmRequestFingerLogin");
			}
		});
		PassportFacade.getHttpExecutor().sendRequest(request);
	}

	/**
	 * Non-static inner class so it can use the instance's notify helpers. action goes to
	 * requestWithFlag and statTag labels the error and stat records.
	 */
	private class LoginResponseCallback implements com.iqiyi.passportsdk.host.request.ResponseCallback<JSONObject> {
		LoginCallback callback;
		String action;
		String statTag;

		LoginResponseCallback(LoginCallback callback, String action, String statTag) {
			this.callback = callback;
			this.action = action;
			this.statTag = statTag;
		}

		@Override
		public void onFailure(Object httpException) {
			ErrorReporter.reportError("", httpException, this.statTag);
			notifyCancel(callback);
		}

		@Override
		public void onSuccess2(JSONObject jsonObject) {
			String code = jsonObject.optString("code");
			String msg = jsonObject.optString("msg");
			JSONObject dataJson = jsonObject.optJSONObject("data");
			// The second-verify manager sees every parsed reply, code and data, before the success
			// check.
			SecondVerifyManager.INSTANCE.saveFromResponse(code, dataJson);
			LoginStatContext.getInstance().appendResult(code, msg, this.statTag);
			if ("A00000".equals(code)) {
				LoginStatistics.sendVerifySuccess("");
				// A00000 without data falls through to onFailure("A00000", msg); with data,
				// requestWithFlag takes over reporting to the callback.
				if (dataJson != null) {
					String cookie = dataJson.optString("authcookie");
					PassportFacade.requestWithFlag(cookie, true, this.action, callback);
					return;
				}
			} else {
				LoginStatistics.sendVerifyFailed("", code, msg);
			}
			if (callback != null) callback.onFailure(code, msg);
		}
	}

}
