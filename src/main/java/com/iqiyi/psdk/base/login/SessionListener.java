/*
 * Declares one callback, onUpdate, taking no arguments and returning nothing.
 */
package com.iqiyi.psdk.base.login;

public interface SessionListener {
	void onUpdate();
}
