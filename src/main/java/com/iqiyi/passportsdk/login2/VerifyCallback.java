package com.iqiyi.passportsdk.login2;

/**
 * onResult reports the verification type and whether a code was sent.
 */
public interface VerifyCallback {
    /**
     * 开始验证
     */
    public void onStart();

    /**
     * 验证结果
     */
    public void onResult(String type, boolean isSendCode);

    /**
     *  @param code 错误码
     * @param msg  错误信息
     */

    public void onFailure(String code, String msg);
}
