/*
 * Receives parsed phone and account details, or code, message and cause.
 */
package com.iqiyi.passportsdk.mobile;

public interface PhoneQueryCallback
{
	void onPhoneInfo(AuthModels model);

	void onFailure(String code, String msg, String cause);
}
