/*
 * Builds the GET URL for a phone-number login that carries a third-party auth token, and parses
 * the reply into the shared login state. getUrl appends fixed fields and the caller's area code,
 * number and token. When LoginManager reports login enabled it also adds the encoded register
 * source, then CommonParams appends the common parameters. parse returns the response code string
 * and only for A00000 builds a LoginResponse and passes it to LoginManager.applyLoginResult, so
 * callers judge the outcome from the returned code.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.psdk.base.util.StringUtils;

import org.json.JSONObject;

public class MobileThirdPartyTokenLoginRequest extends AbsParser<String> {

	public String getUrl(String areaCode, String phoneNumber, String xiaomiToken) {
		StringBuilder urlBuilder = new StringBuilder("https://passport.example/apis/phone/mobile_thirdparty_token_login.action");
		urlBuilder.append("?");
		urlBuilder.append("requestType").append("=").append(18).append("&");
		urlBuilder.append("area_code").append("=").append(areaCode).append("&");
		urlBuilder.append("cellphoneNumber").append("=").append(phoneNumber).append("&");
		urlBuilder.append("authCode").append("=").append(xiaomiToken).append("&");
		urlBuilder.append("serviceId").append("=").append(1).append("&");
		urlBuilder.append("new_device_login").append("=").append(1);
		// The separating "&" is added inside the branch, so the URL does not end in a dangling
		// separator when the token field is skipped.
		if (LoginManager.getInstance().isLoginEnabled()) {
			urlBuilder.append("&");
			urlBuilder.append("token").append("=").append(StringUtils.encode(LoginManager.getInstance().getRegisterSource()));
		}
		return CommonParams.appendParamsForGet(urlBuilder.toString());
	}

	@Override
	public String parse(JSONObject response) {
		if (response == null) {
			return null;
		}
		UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
		String code = getString(response, "code");
		JSONObject dataObj = getJsonObject(response, "data");
		// imgtype is read before the code check, so it goes into the age field on every reply, but
		// that object reaches LoginManager only on the A00000 path.
		int imgType = getInt(dataObj, "imgtype");
		loginResponse.age = imgType;
		if ("A00000".equals(code)) {
			JSONObject cookieQencry = getJsonObject(dataObj, "cookie_qencry");
			JSONObject userInfo = getJsonObject(dataObj, "userinfo");
			JSONObject guidResult = getJsonObject(dataObj, "guidResult");
			loginResponse.setUid(getString(userInfo, "uid"));
			loginResponse.cookieQencry = getString(cookieQencry, "value");
			loginResponse.uname = getString(userInfo, "nickname");
			loginResponse.phoneNumber = getString(userInfo, "phoneno");
			// guidResult is optional; when it is absent, the four guid-derived fields stay unset.
			if (guidResult != null) {
				loginResponse.gender = getString(guidResult,"privilege_content");
				loginResponse.city = getString(guidResult,"choose_content");
				loginResponse.address = getString(guidResult,"accept_notice");
				loginResponse.zone = getString(guidResult,"bind_type");
			}
			LoginManager.getInstance().applyLoginResult(loginResponse);
		}
		return code;
	}
}
