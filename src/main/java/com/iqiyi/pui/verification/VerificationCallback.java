/*
 * Contract for reporting a verification result string, or an error code and message.
 */
package com.iqiyi.pui.verification;

public interface VerificationCallback {
  void onSuccess(String result);

  void onFailure(String code, String msg);
}
