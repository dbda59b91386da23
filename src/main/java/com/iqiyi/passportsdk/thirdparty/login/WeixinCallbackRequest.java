/*
 * Exchanges a Weixin authorization code for a passport login. getParams wraps the caller's code in
 * a fixed set of fields and lets CommonParams.fillParams add the common ones. parse returns a
 * LoginResponse that carries only resultCode and msg, while each recognised code updates
 * LoginManager. For A00000 it assembles user, VIP and guid details into a separate LoginResponse
 * and applies it as the logged-in account. It has no second-verification branch and records no
 * login statistics.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.passportsdk.utils.ResponseDataUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.FingerPrintHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 微信登录
 */
public class WeixinCallbackRequest extends AbsParser<UserInfo.LoginResponse> {

	public Map<String, String> getParams(String authCode) {
		Map<String, String> params = new HashMap<>();
		params.put("type", "29");
		params.put("isapp", "1");
		params.put("verifyPhone", "1");
		params.put("code", authCode);
		params.put("envinfo", FingerPrintHelper.getFallbackFingerPrint());
		params.put("union_app", PassportFacade.getPassportConfig().getUnionApp());
		params.put("sports_account_merge", "1");
		CommonParams.fillParams(params);
		return params;
	}

	@Override
	public UserInfo.LoginResponse parse(JSONObject response) {
		UserInfo.LoginResponse userInfo = new UserInfo.LoginResponse();
		// A null response yields an empty object whose resultCode is null, and no login state is
		// changed.
		if (response == null) return userInfo;
		String code = getString(response, "code");
		String msg = getString(response, "msg");
		userInfo.resultCode = code;
		// msg is stored in the email field so callers can show the server message; the user's real
		// address goes to emailAddress in the A00000 branch.
		userInfo.email = msg;
		JSONObject dataObj = getJsonObject(response, "data");
		// Codes not listed here match no case and cause no side effects; the caller still gets the
		// code and message.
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
			case "P02040":
				ResponseDataUtils.saveData(dataObj, "", "");
				break;
			case "P01118":
				if (dataObj != null) {
					LoginManager.getInstance().setLoginToken(getStringOrDefault(dataObj, "token", ""));
				}
				break;
			case "A00000":
				UserInfo.LoginResponse loginResponse = new UserInfo.LoginResponse();
				loginResponse.setUid(getString(dataObj, "uid"));
				loginResponse.uname = getString(dataObj, "uname");
				loginResponse.cookieQencry = getString(dataObj, "cookie_qencry");
				// The login_state value becomes the token of the applied login result.
				loginResponse.token = getString(dataObj, "login_state");
				loginResponse.icon = getString(dataObj, "icon");
				loginResponse.accountType = getString(dataObj, "accountType");
				// emailAddress is set from email only when data has that key.
				if (dataObj != null && dataObj.has("email")) {
					loginResponse.emailAddress = getString(dataObj, "email");
				}

				// A Vip object is attached even when qiyi_vip_info is missing, so the login result
				// carries an empty Vip rather than none.
				UserInfo.Vip vip = new UserInfo.Vip();
				JSONObject qiyiVipInfo = getJsonObject(dataObj, "qiyi_vip_info");
				if (qiyiVipInfo != null) {
					vip.level = getString(qiyiVipInfo, "level");
					vip.status = getString(qiyiVipInfo, "status");
					vip.payType = getString(qiyiVipInfo, "pay_type");
					vip.name = getStringOrDefault(qiyiVipInfo, "name", "");
					vip.vType = getString(qiyiVipInfo, "v_type");
					vip.type = getString(qiyiVipInfo, "type");
					vip.deadline = getStringOrDefault(qiyiVipInfo, "deadline", "");
					// The reply's surplus value is stored as validity; name, deadline, surplus,
					// channel and autoRenew fall back to empty strings.
					vip.validity = getStringOrDefault(qiyiVipInfo, "surplus", "");
					vip.channel = getStringOrDefault(qiyiVipInfo, "channel", "");
					vip.autoRenew = getStringOrDefault(qiyiVipInfo, "autoRenew", "");
				}
				loginResponse.vip = vip;
				JSONObject guid = getJsonObject(dataObj, "guid");

				// The guid values map onto zone, gender, address and city, the same mapping the
				// other login parsers here use.
				loginResponse.zone = getString(guid,"bind_type");
				loginResponse.gender = getString(guid,"privilege_content");
				loginResponse.address = getString(guid,"accept_notice");
				loginResponse.city = getString(guid,"choose_content");
				LoginManager.getInstance().applyLoginResult(loginResponse);
				break;

		}
		return userInfo;
	}

	public String getUrl() {
		return "https://passport.example/apis/thirdparty/weixin_callback.action";
	}
}
