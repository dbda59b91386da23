/*
 * Declares what a second-verification page needs from its host: the activity and base page,
 * actions to dismiss loading, refresh, toast and finish, and getters for token, phone, type,
 * title, URL, error code and display flags.
 */
package com.iqiyi.pui.verify.page;

import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.pui.base.AccountBaseUIPage;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

/**
 * 二次验证页面向上宿主的接口聚合
 */
public interface VerifyPageHost {
    PUIPageActivity getActivity2();

    AccountBaseUIPage getBasePage();

    String getPageTag2();

    void dismissLoading();

    void refresh();

    void showToast(String msg);

    void finishPage();

    String getToken();

    boolean isEnabled();

    int getType();

    boolean isLoginMode();

    String getTitleText();

    CountdownHandler getLiteHelper();

    String getPhone();

    boolean isDarkMode();

    String getErrorCode();

    String getUrl();

    boolean isShowing();
}
