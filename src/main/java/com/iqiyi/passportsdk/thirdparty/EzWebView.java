/*
 * Provides a WebView base that applies fixed settings and draws a thin, themed progress bar as a
 * child view. It also routes every navigation back through itself and lets the Back key step
 * through history. Each constructor runs init, which applies the settings, builds the bar, and
 * then installs a chrome client for progress and titles and a view client for navigation. Titles
 * go to onTitleChanged, which is empty here and meant to be overridden. Navigation is always
 * consumed and reissued by handleInnerUrl. That method remembers the last plain URL, so a link to
 * the same address ending in "#" reloads the page instead of loading it again.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 带进度条的WebView，子类见{@link JSSDKWebView}、{@link BindPhoneWebView}
 */
@Keep
public class EzWebView extends WebView {
    private static final String TAG = "";
    /**
     * Trailing marker that handleInnerUrl strips off before loading.
     */
    private static final String KEY_URL_ANCHOR = "#";

    /**
     * Set only by handleInnerUrl, and only for URLs without a trailing "#"; loadUrl calls made
     * elsewhere do not update it.
     */
    private String mLastLoadUrl;
    /**
     * Created in initProgressBar; stays null if that creation throws.
     */
    public ProgressBar progressBar;

    public EzWebView(Context context) {
        super(context);
        init();
    }

    public EzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("all")
    public EzWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called with each page title the chrome client receives; does nothing in this class.
     */
    public void onTitleChanged(String title) {

    }


    /**
     * Settings and the bar are set up before the clients, because the chrome client reads
     * progressBar on every progress event.
     */
    private void init() {
        initSettings();
        initProgressBar();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100, and any lower value shows it again. For example, after a
                // load finishes at 100 the bar is hidden, and the next load reporting 10 shows it
                // with progress 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleChanged(title);
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, so handleInnerUrl's
                // load is the only one. A null or empty URL is therefore swallowed entirely.
                handleInnerUrl(view, url);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the view renders in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // resumeTimers restarts the JavaScript timers shared by all WebViews in the process, in
        // case another view paused them.
        resumeTimers();
    }

    private void initProgressBar() {
        try {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // Full width, and 4dp tall converted to pixels for this context.
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StringUtils.dpToPxInContext(getContext(), 4.0F)));

            ColorTheme theme = ThemeManager.getInstance().getTheme();
            // The horizontal ClipDrawable shows only the left part of the opaque theme color, in
            // proportion to progress, so a progress of 40 fills 40% of the width.
            Drawable drawable = new ClipDrawable(new ColorDrawable(StringUtils.toOpaqueColor(theme.themeColor)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBar.setProgressDrawable(drawable);
            addView(progressBar);
        } catch (Throwable e) {
            // Any failure here is logged, not thrown, so construction continues.
            ExceptionUtils.logTaggedThrowable(TAG, e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        try {
            final WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLoadWithOverviewMode(true);
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            // Pages are fetched from the network rather than the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            // The file-URL access setters exist only above API 15; a failure there is logged
            // without stopping the remaining settings.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    settings.setAllowFileAccessFromFileURLs(false);
                    settings.setAllowUniversalAccessFromFileURLs(false);
                } catch (Exception e) {
                    ExceptionUtils.logTaggedException(TAG, e);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A secure page never loads insecure subresources.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // Remote content debugging is turned on only when debug logging is enabled, and only
            // on API 19 and later.
            if (LogUtils2.isDebugEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            settings.setLoadsImagesAutomatically(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            } else {
                try {
                    // TEXT_AUTOSIZING is tried first, with NORMAL as the fallback if it throws.
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                } catch (Exception e) {
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                }
            }
            // 添加暗黑模式标记
            settings.setUserAgentString(settings.getUserAgentString()
                    + " "
                    + (StringUtils.isThemeDark(getContext()) ? " QYStyleModel/(dark)" : " QYStyleModel/(light)"));

        } catch (Exception e) {
            // An exception stops the remaining settings, but the ones already applied stay in
            // effect.
            ExceptionUtils.logTaggedException(TAG, e);
        }
    }

    /**
     * Ignores a null view or an empty URL.
     */
    protected void handleInnerUrl(WebView webView, String url) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        // 以KEY_URL_ANCHOR结尾时去掉末尾一个字符再加载
        if (url.endsWith(KEY_URL_ANCHOR)) {
            // Removes exactly one trailing character; for example, "page.html#" becomes
            // "page.html".
            String realUrl = url.substring(0, url.length() - 1);
            // A URL that is just "#" becomes empty, fails this check, and an empty string is then
            // loaded.
            if (!StringUtils.isEmpty(realUrl) && realUrl.equals(mLastLoadUrl)) {
                // 与上次加载的地址相同时直接刷新
                webView.reload();
            } else {
                // mLastLoadUrl is not updated here, so later anchor links to this address keep
                // loading rather than reloading.
                webView.loadUrl(realUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, realUrl);
            }
        } else {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            // Only plain URLs are remembered, and they are what anchor links are compared against.
            mLastLoadUrl = url;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and falls through to the default handling only when
        // there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
