/*
 * Declares a smaller account contract, mostly asynchronous requests that report through the
 * module's Callback, plus the synchronous clearAccountCache and isAccountValid. Many signatures
 * match ones in PassportApi, but it is not a subset: requestAuthCookie, requestLoginTicket and
 * requestByCode appear only here. changePhone reports through Callback<Void> here but
 * Callback<String> in PassportApi, and since both erase to the same signature, one class cannot
 * implement both interfaces.
 */
package org.velreren.video.module.appinfo.passport;

import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.account.ModuleMessage;

import org.velreren.video.module.icommunication.Callback;

public interface PassportBasicApi {
    /**
     * 获取 Passport 对应的 cookie 信息
     *
     * @param callback 回调 查询结果
     */
    void requestAuthCookie(Callback<String> callback);
    void requestUserInfo(Callback<String> callback);
    void bindPhone(String requestParams, Callback<String> callback);
    void sendVerifyCode(String requestParams, Callback<String> callback);
    void queryLoginStatus(Callback<Integer> callback);
    void requestUserJson(Callback<String> callback);
    /**
     * 获取该设备的当前登录状态
     *
     * @param callback 回调 查询结果
     */
    void requestUserStatus(Callback<String> callback);
    void requestOauthToken(ModuleMessage m, Callback<String> callback);
    void requestLoginResult(Bundle requestParams, Callback<ModuleMessage> callback);
    void requestUserId(Callback<String> callback);
    void requestAccountByName(String requestParams, Callback<ModuleMessage> callback);
    void requestLoginTicket(Callback<String> callback);
    void requestAuthCode(String requestParams, Callback<String> callback);
    /**
     * 获取用户头像
     *
     * @param callback 回调 查询结果
     */
    void requestProfileImage(Callback<String> callback);
    /**
     * 清空用户信息
     */
    void clearAccountCache();
    /**
     * Takes an int and delivers a String, the same shape as PassportApi.requestSendCode under a
     * different name.
     */
    void requestByCode(int requestParams, Callback<String> callback);
    boolean isAccountValid(String account);
    void requestUserSession(Callback<String> callback);

    void uploadUserInfo(ModuleMessage user, Callback<Void> callback);
    void requestUserInfoByBundle(Bundle requestParams, Callback<ModuleMessage> callback);
    void changeNickname(String nickname, Callback<Void> callback);
    void requestCodeLogin(Context context, int requestParams, Callback<String> callback);
    void changePhone(String oldPhone, Callback<Void> phoneSet);
    void updateAvatar(String avatar, Callback<Void> callback);
}
