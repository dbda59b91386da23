/*
 * Performs a Xiaomi single-sign-on login with an openId and access token. getUrl URL-encodes both
 * values into a GET query and appends the common parameters. parse returns a LoginResponse holding
 * only the code and message, and updates LoginManager or SecondVerifyManager according to the
 * code. For A00000 only the authcookie is passed on, so the applied login result carries a cookie
 * but no user details.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import org.json.JSONObject;

/**
 * 小米免密登录
 */
public class XmSsoLoginRequest extends AbsParser<UserInfo.LoginResponse> {

	public String getUrl(String openId, String accessToken) {
		StringBuffer urlBuffer = new StringBuffer("https://passport.example/apis/thirdparty/xm_sso.action").append("?");
		urlBuffer.append("openid").append("=").append(StringUtils.encode(openId)).append("&");
		urlBuffer.append("access_token").append("=").append(StringUtils.encode(accessToken)).append("&");
		urlBuffer.append("verifyPhone").append("=").append("1").append("&");
		urlBuffer.append("&");
		return CommonParams.appendParamsForGet(urlBuffer.toString());
	}

	@Override
	public UserInfo.LoginResponse parse(JSONObject response) {
		UserInfo.LoginResponse userInfo = new UserInfo.LoginResponse();
		if (response == null) return userInfo;
		// Here code and msg default to null. A null code is switched as an empty string, so it
		// matches no case and nothing is stored.
		String code = getStringOrDefault(response, "code", null);
		String msg = getStringOrDefault(response, "msg", null);
		userInfo.resultCode = code;
		userInfo.email = msg;
		JSONObject dataObj = getJsonObject(response, "data");
		switch (code == null ? "" : code){
			case "P00803":
				if (dataObj != null) {
					LoginManager.getInstance().saveTokenWithFlag(getStringOrDefault(dataObj, "token", ""), true);
					LoginManager.getInstance().setEmail(getStringOrDefault(dataObj, "email", ""));
				}
				break;
			case "P00801":
				if (dataObj != null) {
					LoginManager.getInstance().saveTokenWithFlag(getStringOrDefault(dataObj, "token", ""), true);
					LoginManager.getInstance().setPhone(getStringOrDefault(dataObj, "phone", ""));
					LoginManager.getInstance().setAreaCode(getStringOrDefault(dataObj, "area_code", ""));
				}
				break;
			case "P00807":
				if (dataObj != null) {
					LoginManager.getInstance().setToken(getStringOrDefault(dataObj, "token", ""));
				}
				break;
			// Only P00950 is sent to second verification here; a P00951 reply matches no case and
			// causes no side effects.
			case "P00950":
				SecondVerifyManager.INSTANCE.saveFromResponse(code, dataObj);
				break;
			case "P01118":
				if (dataObj != null) {
					LoginManager.getInstance().setLoginToken(getStringOrDefault(dataObj, "token", ""));
				}
				break;
			case "A00000":
				String authcookie = getStringOrDefault(dataObj, "authcookie", null);
				UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
				loginResponse.cookieQencry = authcookie;
				LoginManager.getInstance().applyLoginResult(loginResponse);
				break;
		}
		return userInfo;
	}
}
