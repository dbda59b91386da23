/*
 * Receives the carrier token prefetched by PhoneVerificationHelper.fetchProtocolInfo. An empty
 * token is reported as a failure with an empty code and message. Otherwise the SMS request moves
 * onto PassportExecutor through ProtocolRunnable, carrying the account type that was given to
 * fetchProtocolInfo.
 */
package com.iqiyi.pui.verification;

import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.video.module.icommunication.Callback;

class ProtocolCallback extends Callback<String> {
	final VerificationCallback callback;
	final int type;
	final PhoneVerificationHelper helper;

	ProtocolCallback(PhoneVerificationHelper helper, VerificationCallback callback, int type) {
		this.helper = helper;
		this.callback = callback;
		this.type = type;
	}

	@Override
	public void onSuccess(String token) {
		if (StringUtils.isEmpty(token)) {
			helper.notifyFailure("", "", callback);
		} else {
			PassportExecutor.postTask(new ProtocolRunnable(this, token));
		}
	}
}
