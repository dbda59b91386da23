package com.iqiyi.passportsdk.mobile;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login2.LoginCallback;

/**
 * Implemented by AccountControllerImpl, which hands each call on to LoginManager2 or
 * PassportFacade.
 */
public interface AccountController {

	void cancel();

	void registerCallback();

	void getVerifyCode(String phone);

	void  showTip(String title,LoginCallback callback);
	void requestCheck(String phone, String areaCode, String code, String token, ResponseCallback callback);
}
