package com.iqiyi.passportsdk.login2;

/**
 * The end of a passport API call: its result, the server's refusal (code and message), or no
 * answer (the error, if any).
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onError(String code, String msg);

    void onFailure(Object error);
}
