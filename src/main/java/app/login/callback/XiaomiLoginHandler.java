/*
 * Drives the third-party login as an Android Handler. startXiaomiLogin schedules the authorization
 * task with this object as target, a message whose what is 123 carries the access token and starts
 * the open ID request, and OpenIdCallback continues from there. The object is also the phone-query
 * callback of the AccountControllerImpl built in the constructor: it shows a multi-account dialog
 * when the result reports several accounts, and otherwise returns to the login page.
 */
package app.login.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.login.XiaomiOpenIdRequest;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.AccountControllerImpl;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.pui.multiAccount.MultiAccountSwitchHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.SoftReference;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class XiaomiLoginHandler extends Handler implements PhoneQueryCallback{
	private final Long appId = 0L;
	private final String callbackUrl = "https://passport.example/apis/thirdparty/callback.action";
	/**
	 * A soft reference can be cleared by the garbage collector, so get() may return null.
	 * requestOpenId skips its work in that case.
	 */
	private SoftReference<PBActivity> activityRef;
	private AccountController accountInfo;
	private MultiAccountSwitchHandler accountHelper;
	private MultiAccountDialog accountDialog;

	public XiaomiLoginHandler(PBActivity activity) {
		activityRef = new SoftReference<>(activity);
		accountInfo = new AccountControllerImpl(this);
	}

	/**
	 * A login manager result code of -2 switches the activity, cast to PUIPageActivity, to the
	 * UNDERLOGIN page; any other code finishes the activity.
	 */
	private void returnToLoginPage() {
		if (LoginManager.getInstance().getResultCode() == -2) {
			PUIPageActivity pageActivity = (PUIPageActivity)activityRef.get();
			pageActivity.showPage(AccountPageType.UNDERLOGIN.ordinal());
		}else{
			activityRef.get().finish();
		}
	}

	/**
	 * Does nothing, not even showing loading, when the activity is null or the token is empty.
	 * Otherwise it shows loading, builds an uncached request whose URL comes from appId and the
	 * token, and routes the response to a new OpenIdCallback.
	 */
	private void requestOpenId(PBActivity pba, String accessToken) {
		if (pba != null && !TextUtils.isEmpty(accessToken)) {
			XiaomiOpenIdRequest request = new XiaomiOpenIdRequest();
			pba.showLoadingDefault(pba.getString(
					R.string.psdk_loading_login));
			HttpRequest<String> requestInstance = HttpRequest.create(String.class)
					.setParser(request)
					.setUrl(request.getUrl(appId.toString(), accessToken))
					.setMethod(0)
					.setNoCache()
					.setCallback(new OpenIdCallback(this, accessToken, pba));

			PassportFacade.getHttpExecutor().sendRequest(requestInstance);
		}
	}

	final void reportXmError() {
		LoginStatistics.onLoginFailed("XmError");
	}

	@Override
	public void onPhoneInfo(AuthModels result) {
		activityRef.get().dismissLoading();
		// A null result is handled the same way as a result with a single account.
		if (result != null && result.hasMultiAccount) {
			accountDialog = new MultiAccountDialog();
			accountDialog.setDismissListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					returnToLoginPage();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			accountDialog.setData(accountInfo, result);
			accountDialog.show(activityRef.get().getSupportFragmentManager(), "multiAccount");
			// Created only in the dialog branch, after the dialog is shown. onFailure
			// uses it to switch accounts.
			accountHelper = new MultiAccountSwitchHandler(activityRef.get(), accountInfo, "");
		} else {
			returnToLoginPage();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// What 123 expects msg.obj to be a String token, 321 shows an authorization-failure toast
		// and records the failure, and any other value only records the failure.
		int code = msg.what;
		switch (code) {
			// msg.obj carries the access token
			case 123: {
				String accessToken = (String)msg.obj;
				requestOpenId(activityRef.get(), accessToken);
				break;
			}
			case 321:
				ToastUtils.show(PassportFacade.getContext(), "登录授权失败");
				LoginStatistics.onLoginFailed("XmMsgFail");
				break;
			default: {
				LoginStatistics.onLoginFailed("XmMsgDefault");
				break;
			}
		}
	}

	/**
	 * Precondition: onPhoneInfo must already have taken its multi-account branch, since only that
	 * branch sets accountHelper.
	 */
	@Override
	public void onFailure(String code, String msg, String authCookie) {
		accountHelper.onSwitchResult(code, msg, authCookie);
	}

	/**
	 * Records the login start before scheduling, and passes appId, the callback URL, the current
	 * activity and this object as target.
	 */
	public void startXiaomiLogin() {
		LoginStatistics.onLoginStart("XmDoLogin", "pxiaomi");

		PassportFacade.getAccountManager().getOperations()
				.scheduleTask(appId, callbackUrl, activityRef.get(), this);
	}
}
