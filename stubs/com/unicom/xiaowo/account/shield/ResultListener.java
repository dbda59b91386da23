package com.unicom.xiaowo.account.shield;

import android.content.Context;

/**
 * Stand-in for the China Unicom account SDK's result listener (a phone service, not served).
 * The result is the SDK's JSON answer as text.
 */
public interface ResultListener {
    void onResult(Context context, int code, String result);
}
