package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * Starts the Weibo, QQ, one-key and WeChat logins from the given Activity or Context.
 */
public interface ThirdpartyContextCallback {
    void loginWithWechat(Activity activity);

    void loginWithWeibo(Context context);

    void loginWithQq(Context context);

    void loginWithOneKey(Context context);
}
