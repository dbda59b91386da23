/*
 * Asks the passport service for the account data linked to the current auth cookie. getUrl puts
 * the cookie into a GET query and appends the common parameters, and parse returns only the "data"
 * object of the reply.
 */
package com.iqiyi.passportsdk.thirdparty.login;

import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.psdk.base.VipInfoUtils;

import org.json.JSONObject;

public class PaAuthCookieRequest extends AbsParser<JSONObject> {

	public String getUrl() {
		StringBuffer urlBuffer = new StringBuffer("https://passport.example/apis/user/get_pa_by_authcookie.action").append("?");
		// The authcookie value is taken from VipInfoUtils.getAuthCookie() and sent unencoded.
		urlBuffer.append("authcookie").append("=").append(VipInfoUtils.getAuthCookie()).append("&");
		return CommonParams.appendParamsForGet(urlBuffer.toString());
	}

	@Override
	public JSONObject parse(JSONObject data) {
		return getJsonObject(data, "data");
	}
}
