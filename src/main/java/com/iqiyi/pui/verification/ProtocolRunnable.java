/*
 * Runs as a background task and passes the prefetched token, with the parent's account type and
 * callback, to helper.requestSmsCode.
 */
package com.iqiyi.pui.verification;

class ProtocolRunnable implements Runnable {
	private final ProtocolCallback parent;
	private final String token;

	ProtocolRunnable(ProtocolCallback parent, String token) {
		this.parent = parent;
		this.token = token;
	}

	@Override
	public void run() {
		parent.helper.requestSmsCode(token, parent.type, parent.callback);
	}
}
