package com.iqiyi.passportsdk.mobile;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.multiaccount.MultiAccountCallback;

/**
 * Implemented by AccountControllerImpl, which hands each call on to LoginManager2 or
 * PassportFacade. The account chooser hands its picks back through MultiAccountCallback.
 */
public interface AccountController extends MultiAccountCallback {

	void cancel();

	void registerCallback();

	void getVerifyCode(String phone);

	void  showTip(String title,LoginCallback callback);
	void requestCheck(String phone, String areaCode, String code, String token, ResponseCallback callback);
}
