/*
 * Shows a progress dialog whose content is a custom layout with an animated LoadingDrawable tinted
 * by the passport theme. onCreate inflates and styles the view, show starts the animation and
 * dismiss stops it, and both log a RuntimeException instead of throwing it. setDisplayedText
 * caches its text so that text set before onCreate still appears. dismiss(boolean, String,
 * listener) moves the drawable into a result state; when the drawable reports back, it may swap in
 * the message and then close the dialog 800 ms later on the main thread.
 */
package com.iqiyi.pbui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.velreren.basecore.widget.dialog.listener.ToastDismissListener;
import org.velreren.basecore.widget.loading.LoadingDrawable;

public class LoadingProgressDialog extends ProgressDialog {
    private static final String TAG = "LoadingProgressDialog--> ";
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread no matter which
     * thread triggered the drawable's listener.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    TextView mMessageView;
    View loadingView;
    LoadingDrawable mLoadingDrawable;
    /**
     * Holds the text until mMessageView exists; onCreate applies it below.
     */
    String displayedText;
    Context context;

    public LoadingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the dim flag leaves the screen behind the dialog at normal brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loadingView = View.inflate(context, R.layout.psdk_layout_login_loading_dialog, null);
        buildBgForLoadingView(loadingView);
        mMessageView = loadingView.findViewById(R.id.phone_custom_toast_text);
        if (EditTextStyler.isLargeText()&& mMessageView!=null){
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, StringUtils.dpToPx(21.0f));
        }
        ImageView loadingImg = loadingView.findViewById(R.id.phone_custom_toast_img);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadingImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//关闭硬件加速
        }

        mLoadingDrawable = new LoadingDrawable();

        int primaryColor = StringUtils.parseColor(ThemeManager.getInstance().getTheme().primaryColor);
        int customColor = StringUtils.parseColorOrZero(PassportFacade.getUiConfig().getThemeColor());
        // A custom theme color wins whenever it parses to non-zero; otherwise the theme's primary
        // color is used, so a custom color of exactly 0 can never be chosen.
        int color = customColor != 0 ? customColor : primaryColor;
        mLoadingDrawable.setLoadingColor(0, color);
        mLoadingDrawable.setStrokeWidth(StringUtils.dpToPx(2.0f));

        loadingImg.setImageDrawable(mLoadingDrawable);

        loadingView.setVisibility(View.VISIBLE);
        if (mMessageView != null) {
            mMessageView.setText(displayedText);
        }
        setContentView(loadingView);
    }

    private void buildBgForLoadingView(View loadingView) {
        if (loadingView == null) return;

        GradientDrawable drawable = new GradientDrawable();

        drawable.setCornerRadius(StringUtils.dpToPx(2.0f));

        int color = 0xf5435570;

        // In a dark theme both the fill and the 1 px stroke switch to the second color, because
        // one variable feeds both calls.
        if (StringUtils.isThemeDark(context)) {
            color = 0xfa475366;
        }
        drawable.setColor(color);
        drawable.setStroke(1, color);
        drawable.setShape(GradientDrawable.RECTANGLE);
        loadingView.setBackground(drawable);

    }

    public void setDisplayedText(String displayedText) {
        this.displayedText = displayedText;
        if (mMessageView != null) {
            mMessageView.setText(displayedText);
        }
    }

    @Override
    public void show() {
        // If super.show throws, the animation is not started and the error is only logged.
        try {
            super.show();
            if (mLoadingDrawable != null) {
                mLoadingDrawable.start();
            }
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
    }

    @Override
    public void dismiss() {
        try {

            super.dismiss();
            if (mLoadingDrawable != null) {
                mLoadingDrawable.stop();
            }
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }

        // These are cleared even when super.dismiss threw, so cached text does not carry over to a
        // later showing.
        loadingView = null;
        displayedText = null;
    }

    public void dismiss(final boolean isSuccess, final String message, final ToastDismissListener listener) {
        // Without a drawable (onCreate never ran), the dialog closes at once with no result state,
        // and the listener is never called.
        if (mLoadingDrawable == null) {
            dismiss();
            return;
        }

        // The load state is 1 for success and 2 for failure; the listener below reacts to the
        // states the drawable reports back.
        if (isSuccess) {
            mLoadingDrawable.setLoadState(1);
        } else {
            mLoadingDrawable.setLoadState(2);
        }

        mLoadingDrawable.setDismissListener(new LoadingDrawable.ToastDismissListener() {
            @Override
            public void onDismiss(int type, int state, boolean success) {
                if (type == 1 || type == 2) {
                    // The message replaces the text only when the reported state is 1 and the
                    // message is non-empty; otherwise the loading text stays.
                    if (state == 1 && !(StringUtils.isEmpty(message))) {
                        setDisplayedText(message);
                    }

                    // The 800 ms delay keeps the dialog on screen briefly after this callback
                    // before it closes.
                    if (success && state == 2) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                if (listener != null) {
                                    listener.onDismiss(1, 2, true);
                                    // The drawable's listener is detached only in this branch,
                                    // after the caller's listener has run.
                                    mLoadingDrawable.setDismissListener(null);
                                }
                            }
                        }, 800);
                    }
                }
            }
        });
    }
}
