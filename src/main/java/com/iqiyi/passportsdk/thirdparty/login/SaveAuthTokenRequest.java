/*
 * Sends a third-party account's id, name, token and expiry to the passport service to save the
 * authorization, and turns the reply into changes to the shared login state. getParams builds the
 * parameter map and lets CommonParams.fillParams add the common fields. parse returns a
 * LoginResponse that holds only the result code and message. Depending on the code, it stores
 * tokens, contact details, second-verification data or a full login result through LoginManager
 * and related singletons. Callers must therefore branch on resultCode rather than read user fields
 * from the returned object.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.passportsdk.utils.ResponseDataUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保存账户认证
 */
public class SaveAuthTokenRequest extends AbsParser<UserInfo.LoginResponse> {

	/**
	 * Note the mapping: outoken is sent as atoken.
	 */
	public Map<String, String> getParams(int accountType, String ouid, String ouName, String outoken, String expire, String icon) {
		// icon is optional: TextUtils.isEmpty treats null and "" alike, so either one leaves the
		// key out instead of sending an empty field.
		Map<String, String> params = new HashMap<>();
		params.put("source", accountType + "");
		params.put("ouid", ouid);
		params.put("atoken", outoken);
		params.put("ouname", ouName);
        params.put("expire", expire);
		params.put("verifyPhone", "1");
		params.put("union_app", PassportFacade.getPassportConfig().getUnionApp());
		if (!TextUtils.isEmpty(icon)) {
			params.put("icon", icon);
		}
		params.put("envinfo", FingerPrintHelper.getFallbackFingerPrint());
		params.put("sports_account_merge", "1");
		CommonParams.fillParams(params);
		return params;
	}

	@Override
	public UserInfo.LoginResponse parse(JSONObject response) {
		UserInfo.LoginResponse userInfo = new UserInfo.LoginResponse();
		String code = getString(response, "code");
		String msg = getString(response, "msg");
		userInfo.resultCode = code;
		// The server message is carried in the email field of the returned object; it is not an
		// email address.
		userInfo.email = msg;
		// Every reply, whatever its code, is recorded in the login statistics under the
		// save_auth_token step before any branching.
		LoginStatContext.getInstance().appendResult(code, msg, "save_auth_token");
		JSONObject dataObj = getJsonObject(response, "data");
		switch (code){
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
			case "P00950":
			case "P00951":
				// Both codes share one handler, and dataObj is passed on without the null check
				// the other branches make.
				SecondVerifyManager.INSTANCE.saveFromResponse(code, dataObj);
				break;
			case "P01118":
				if (dataObj != null) {
					LoginManager.getInstance().setLoginToken(getStringOrDefault(dataObj, "token", ""));
				}
				break;
			case "P02040":
				ResponseDataUtils.saveData(dataObj, "", "");
				break;
			case "A00000":
				JSONObject userinfo = getJsonObject(dataObj, "userinfo");
				JSONObject guid = getJsonObject(dataObj, "guid");
				UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
				// The userinfo phone is stored in phoneNumber, and the guid fields go into gender,
				// city, address and zone.
				loginResponse.setUid(getString(userinfo, "uid"));
				loginResponse.cookieQencry = getString(dataObj, "authcookie");
				loginResponse.uname = getString(userinfo, "uname");
				loginResponse.phoneNumber = getString(userinfo, "phone");
				if (guid != null) {
					loginResponse.gender = getString(guid,"privilege_content");
					loginResponse.city = getString(guid,"choose_content");
					loginResponse.address = getString(guid,"accept_notice");
					loginResponse.zone = getString(guid,"bind_type");
				}
				// The full login result goes into a separate LoginResponse, not the returned
				// userInfo, so the caller sees only the code and message.
				LoginManager.getInstance().applyLoginResult(loginResponse);
				break;
		}
		return userInfo;
	}

	public String getUrl() {
		return "https://passport.example/apis/thirdparty/save_auth_token.action";
	}
}
