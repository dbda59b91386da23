/*
 * Web view for protocol pages that gives the inherited progress bar its own background and passes
 * inner links to the account manager as a "webview" action bundle.
 */
package org.velreren.android.video.ui.account.inspection;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.baseui.R;

public class PassportPotocolWebview extends EzWebView {
    public PassportPotocolWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleProgressBar();
    }

    private void styleProgressBar() {
        progressBar.setBackgroundResource(R.drawable.psdk_logout_progress_bg);
    }

    @Override
    protected void handleInnerUrl(WebView view, String url) {
        // The title key is present but null, so the handler receives only the URL.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        PassportFacade.getAccountManager().handleAction(bundle);
    }

}
