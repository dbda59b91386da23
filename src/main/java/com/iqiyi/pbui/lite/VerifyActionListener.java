/*
 * Callbacks for back, retry, confirm and view clicks on a verification view.
 */
package com.iqiyi.pbui.lite;

import android.view.View;

public interface VerifyActionListener {
    void onBack();
    void onRetry();
    void onConfirm();

    void onViewClick(View view);
}
