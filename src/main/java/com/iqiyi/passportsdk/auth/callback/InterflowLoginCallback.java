package com.iqiyi.passportsdk.auth.callback;

import android.os.Bundle;

/**
 * The login state of the sibling app (KEY_INFO_ISLOGIN, KEY_INFO_UNAME, KEY_INFO_UICON,
 * KEY_NEED_IQIYI_AUTH), or that it could not be had.
 */
public interface InterflowLoginCallback {
    void onSuccess(Bundle data);

    void onFailed();
}
