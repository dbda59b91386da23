/*
 * Hosts the verification page in a JSWebView, reading the url, dark mode, alignment and show type
 * from intent extras set by QYVerificationCenter. The close button is hidden at first. It appears
 * when a load finishes after an error, or when no load has finished within 3 seconds, and pressing
 * it cancels the verification. Back steps through web history first and cancels only when no
 * history is left.
 */
package com.iqiyi.qyverificationcenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.qyverificationcenter.interfaces.UrlLoadCallback;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;
import com.iqiyi.qyverificationcenter.webview.JSBridgeRegistry;
import com.iqiyi.qyverificationcenter.webview.JSWebView;
import com.iqiyi.qyverificatoncenter.R;

public class WebViewActivity extends Activity implements UrlLoadCallback {
    private JSWebView webView;

    private ImageView closeButton;

    /**
     * Set by onLoadError and cleared by the next onLoadFinished, which then shows the close button
     * instead of hiding it.
     */
    private boolean loadFailed = false;
    private boolean darkMode = false;
    /**
     * Read by the 3-second timer in onCreate. Once any load finishes, the timer no longer shows
     * the button.
     */
    private boolean pageLoaded = false;

    /**
     * Finds this process's name by matching its pid among running processes. It returns null for a
     * null context or when no entry matches.
     */
    private String findCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : mActivityManager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private void initWebViewDataSuffix() {
        // From API 28, WebView data directories cannot be shared across processes, so non-main
        // processes get a suffix. This has to run before any WebView is created, which is why it
        // comes before setContentView. Failures are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = findCurrentProcessName(this);
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Throwable e) {

            }
        }
    }

    @Override
    public void onLoadFinished() {
        pageLoaded = true;
        // A clean load hides the close button. A load after an error shows it and resets the flag
        // for the next load.
        if (!loadFailed) {
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
            loadFailed = false;
        }
    }

    @Override
    public void onLoadError(String errMsg) {
        VerifyPingBackManager.verifyError("B10006", "JS_LOAD_ERROR", errMsg);
        loadFailed = true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // With no web view, back is ignored entirely.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Cancellation is reported only after the activity finishes, when there is no page
                // left to go back to.
                super.onBackPressed();
                QYVerificationCenter.userCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebViewDataSuffix();
        setContentView(R.layout.activity_lite_web_view);

        Intent intent = getIntent();
        String urlString = intent.getStringExtra("url");
        darkMode = intent.getBooleanExtra("dark_mode", false);

        webView = (JSWebView) findViewById(R.id.litewebview);
        closeButton = findViewById(R.id.close);
        //深色模式使用深色关闭按钮
        if (darkMode) {
            closeButton.setImageResource(R.mipmap.vc_cancel_button_dark);
        }

        boolean isDialogLayout = intent.getBooleanExtra("show_type", false);
        if (webView != null) {
            webView.setUrlLoadCallback(this);
            webView.loadUrl(urlString);
        }
        // Hidden even when the page loads quickly. The timer or the load callbacks decide whether
        // it appears.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QYVerificationCenter.userCancel();
                finish();
            }
        });
        Handler handler = new Handler();
        // If no page has finished loading after 3000 ms, the close button appears so the user can
        // leave a stuck page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pageLoaded) {
                    if (closeButton != null) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } , 3000);

        // Defaults to CENTER_IN_PARENT. The value is used as the rule verb, and the rule is turned
        // on with TRUE.
        int alignMode = intent.getIntExtra("align_mode", RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout layout = findViewById(R.id.content_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.addRule(alignMode , RelativeLayout.TRUE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the close-page hook in the shared registry before the activity goes away.
        JSBridgeRegistry.getInstance().unregisterClosePage();
        super.onDestroy();
    }

}
