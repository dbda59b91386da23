/*
 * Carries account-chooser and verification requests to LoginManager2 and PassportFacade, each call
 * being a plain delegation. Phone-query results return through a SoftCallbackWrapper, which holds
 * the caller's PhoneQueryCallback only softly, so events are dropped once it is collected. The
 * no-argument constructor leaves the wrapper null, and that null is what LoginManager2 receives.
 */
package com.iqiyi.passportsdk.mobile;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.LoginManager2;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.PassportFacade;

import java.lang.ref.SoftReference;

public class AccountControllerImpl implements AccountController
{

	private SoftCallbackWrapper callback;

	public AccountControllerImpl(PhoneQueryCallback callback)
	{
		this.callback = new SoftCallbackWrapper(callback);
	}

	public AccountControllerImpl()
	{
	}

	@Override
	public void cancel()
	{
		LoginManager2.getInstance().disableTip();
	}

	@Override
	public void registerCallback()
	{
		LoginManager2.getInstance().checkMultiAccount(this.callback);
	}

	@Override
	public void getVerifyCode(String areaCode)
	{
		LoginManager2.getInstance().switchAccount2(areaCode, this.callback);
	}

	/**
	 * The chooser's pick: switch to that account; the answer comes back through onFailure(code, msg, authcookie).
	 */
	@Override
	public void onAccountSelected(String token) {
		getVerifyCode(token);
	}

	@Override
	public void onNoLongerRemind() {
		// Declining further reminders reuses cancel, which disables the tip in LoginManager2.
		cancel();
	}

	@Override
	public void showTip(String msg, LoginCallback callback) {
		// Logout runs first, then the verify request with the same LoginCallback.
		PassportFacade.logout();
		PassportFacade.requestVerify(msg, callback);
	}
	@Override
	public void requestCheck(String phone, String areaCode, String token,String type, ResponseCallback callback)
	{
		LoginManager2.getInstance().verifyLogin2(phone,areaCode, token, type, callback);
	}

	public static class SoftCallbackWrapper implements PhoneQueryListener
	{
		SoftReference<PhoneQueryCallback> callbackRef;

		private SoftCallbackWrapper(PhoneQueryCallback phoneQueryCallback) {
			this.callbackRef = new SoftReference<>(phoneQueryCallback);
		}

		@Override
		public void onPhoneInfo(AuthModels model) {
			// get() returns null once the collector has cleared the callback, and the event is
			// then dropped.
			PhoneQueryCallback cb = callbackRef.get();
			if(cb!=null){
				cb.onPhoneInfo(model);
			}
		}

		@Override
		public void onFailure(String code, String msg, String cause) {
			PhoneQueryCallback cb = callbackRef.get();
			if(cb!=null){
				cb.onFailure(code,msg,cause);
			}
		}
	}

}
