/*
 * Turns a server business return code string into an internal error code, and keeps the caller's
 * current code for any value not listed. For 409 and 129 it also stores the text after the first
 * '=' in biz_extend_params on the login manager before returning 2.
 */
package app.login.callback;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import app.account.login.AccountUiProxy;

import org.json.JSONObject;

/**
 * 基于响应中的业务扩展参数，重新定义新的错误码
 */
public class BizExtendCodes {

	/**
	 * bizRtCode must be non-null, because a switch on a null String throws NullPointerException.
	 */
	public static int mapCode(JSONObject jsonObject, String bizRtCode, int currentErrorCode) {
		switch (bizRtCode) {
		case "408":
			return -2;
		case "409":
		case "129":
			saveFromWhere(jsonObject);
			return 2;
		case "115":
			return 3;
		case "87":
			return 62;
		case "160":
			return 56;
		case "134":
			return 31;
		case "69":
			return 57;
		case "158":
			return 37;
		case "159":
			return 38;
		case "161":
			return 10;
		// The results for 126 and 121 depend on the current UI proxy flags, so the same input can
		// map differently at run time.
		case "126":
			if (AccountUiProxy.getInstance().isLiteEnabled()) {
				return 22;
			}
			return 15;
		case "121":
			if (AccountUiProxy.getInstance().isGuestLoginAllowed()) {
				return 19;
			}
			return 20;
		case "133":
		case "145":
			return 14;
		case "125":
			return 16;
		case "100":
			return 1;
		case "101":
			return 24;
		case "132":
			return 43;
		}
		return currentErrorCode;
	}

	private static void saveFromWhere(JSONObject jsonObject) {
		// If the value has no '=', indexOf gives -1 and substring(0) keeps the whole string; "k=v"
		// gives "v", and "k=" gives "", which is not stored.
		String bizExtendParams = JsonUtils.readString(
				jsonObject, "biz_extend_params");
		if (!StringUtils.isEmpty(bizExtendParams)) {
			// the value follows the first '='
			String sessionNumber = bizExtendParams.substring(bizExtendParams.indexOf("=") + 1);
			if (!StringUtils.isEmpty(sessionNumber)) {
				LoginManager.getInstance().setS4(sessionNumber);
				LogUtils2.log("BizSubIdHandler---->", "from_where value is : " + sessionNumber);
			}
		}
	}
}
