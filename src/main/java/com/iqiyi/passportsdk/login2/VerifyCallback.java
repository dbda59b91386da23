package com.iqiyi.passportsdk.login2;

/**
 * The end of a step that checks something for the login (the H5 cookies of the account): its
 * result, or why there is none.
 */
public interface VerifyCallback<T> {
    void onSuccess(T result);

    void onFailure(String msg);
}
