/*
 * Receives the open ID lookup result. On success it starts the third-party login with that ID, the
 * original access token and a LoginCallback that wraps this object. On failure or a null ID it
 * shows the generic failure toast and records the error.
 */
package app.login.callback;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ErrorReporter;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

class OpenIdCallback implements ResponseCallback<String>{
	final XiaomiLoginHandler handler;
	final String token;
	final PBActivity activity;

	OpenIdCallback(XiaomiLoginHandler h, String t, PBActivity pb) {
		handler = h;
		token = t;
		activity = pb;
	}

	/**
	 * Skips all UI if the activity is finishing. A null or empty msg becomes the
	 * psdk_login_failed_retry text, and the toast uses the application context, not the activity.
	 */
	final void showLoginResult(String msg) {
		if (activity.isFinishing()) {
			return;
		}
		String result = StringUtils.isEmpty(msg) ?
				activity.getString(R.string.psdk_login_failed_retry) : msg;
		activity.dismissLoading();
		ToastUtils.show(PassportFacade.getContext(), result);
	}

	@Override
	public void onFailure(Object httpException) {
		showLoginResult("");
		LogUtils2.log("XiaoMi", "get xiaomi openID  onNetWorkException");
		ErrorReporter.reportError("", httpException, "openidV2");
	}

	@Override
	public void onSuccess2(String xiaomiOpenId) {
		// A null ID is treated as a failure and is also counted through the handler's XmError
		// statistic.
		if (xiaomiOpenId != null) {
			ThirdpartyRequests.loginXiaomi(xiaomiOpenId, token, new LoginCallback(this));
		} else {
			showLoginResult("");
			handler.reportXmError();
		}
	}
}
