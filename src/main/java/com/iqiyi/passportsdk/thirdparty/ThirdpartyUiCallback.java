package com.iqiyi.passportsdk.thirdparty;

/**
 * Events from a third-party login page, reported back to the screen hosting it.
 */
public interface ThirdpartyUiCallback {
    void onPageResult(String type, String result);

    void onTokenResult(String type, String result);

    void onNeedVerifyDevice();

    void onCancel();

    void onFinish();

    void onErrorWithMessage(int code, String url, String message);

    /**
     * The login has started: show the loading state. (Not onStart: Fragments implement this.)
     */
    void showLoginLoading();

    void onStatusCode(int statusCode);

    void onToast(String message);

    void onRetry();
}
