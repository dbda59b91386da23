/*
 * Shows a small popup window over the anchor's window, built from an inflated layout. The layout
 * has content and tips text, a logo, a guide panel, and back and close buttons. The constructor
 * inflates the views and wraps them in a PopupWindow; callers then set the text, logo and
 * listeners and call show(x, y), updatePosition or dismiss. showGuide slides the guide panel in,
 * waits two seconds, then hideGuide slides it out. The container background color changes with
 * each step.
 */
package org.velreren.context.backpop;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velreren.baselib.utils.ui.UIUtils;

import org.velreren.context.R;
import org.velreren.context.exception.ErrorLogger;
import org.velreren.context.executor.ContextHelper;

public class BackPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    private View popupView;
    private LinearLayout container;
    private TextView tipsView;
    private TextView contentView;
    private ImageView logoView;
    private LinearLayout guideView;
    private String packageName;

    private View anchor;

    public BackPopupWindow(View anchor, String packageName) {
        this.context = anchor.getContext();
        this.anchor = anchor;
        this.packageName = packageName;

        inflateViews();
        // Width wraps the content and height is fixed at 28 dp.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dipToPxInApp(28f));
        // Not focusable, so the window underneath keeps key focus; the popup still takes touches
        // inside itself but does not capture outside ones.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * Recolors the container's existing background in place; any background that is neither a
     * GradientDrawable nor a ColorDrawable is left as it is.
     */
    private void applyBackgroundColor(int color) {
        Drawable background = container.getBackground();

        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }
    }

    private void hideGuide() {
        // Slides the guide from 0 to -500 px over 400 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                guideView, "translationX", 0, -500);
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator calls onAnimationEnd after a cancel too, so the guide is hidden and the
                // color restored either way.
                guideView.setVisibility(View.GONE);
                applyBackgroundColor(0xCC000000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();

    }

    private void inflateViews() {
        // Lets a delegate substitute the inflation context; the default delegate returns it
        // unchanged.
        Context wrapperCtx = ContextHelper.wrapContext(context);
        LayoutInflater inflater = LayoutInflater.from(wrapperCtx);
        popupView = inflater.inflate(R.layout.back_popupwindow_content, null);
        container = (LinearLayout) popupView.findViewById(R.id.popup_container);
        contentView = (TextView) popupView.findViewById(R.id.popup_content);
        tipsView = (TextView) popupView.findViewById(R.id.popup_tips);
        logoView = (ImageView) popupView.findViewById(R.id.popup_logo);
        guideView = (LinearLayout) popupView.findViewById(R.id.popup_guide);
        // The guide starts hidden and appears only through showGuide.
        guideView.setVisibility(View.GONE);
    }

    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }

        // BadTokenException is swallowed, which covers the case where the anchor's window token is
        // already gone.
        try {
            popupWindow.dismiss();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public Context getContext() {
        return context;
    }

    public View getAnchor() {
        return anchor;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setBackClickListener(View.OnClickListener listener) {
        popupView.findViewById(R.id.popup_back).setOnClickListener(listener);
    }

    public void setBackground(Drawable background) {
        if (background != null) {
            // Sets the background on the root view, not on the container that applyBackgroundColor
            // recolors.
            popupView.setBackgroundDrawable(background);
        }
    }

    public void setCloseVisible(boolean visible) {
        popupView.findViewById(R.id.popup_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        popupView.findViewById(R.id.popup_close).setOnClickListener(listener);
    }

    public void setLogo(Drawable logo) {
        if (logo == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(logo);
        }
    }

    public void setLogoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            // The URL is stored as the view tag for the delegate's prepareImage to read; the
            // default delegate does nothing with it.
            logoView.setTag(url);
            ContextHelper.prepareImage(logoView);
        }
    }

    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
        } else if ("com.baidu.tieba".equals(packageName)) {
            contentView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(content);
        } else {
            contentView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            contentView.setText(content);
        }
    }

    public void setTouchInterceptor(View.OnTouchListener listener) {
        if (popupWindow != null) {
            popupWindow.setTouchInterceptor(listener);
        }
    }

    public void show(int x, int y) {
        // A second call while the popup is showing is ignored, so the position changes only
        // through updatePosition.
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }

        try {
            // With BOTTOM|LEFT gravity, x and y are offsets from the bottom-left corner of the
            // anchor's window.
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, x, y);
        } catch (WindowManager.BadTokenException e) {
            ErrorLogger.logError(e);
        }
    }

    public void showGuide() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                guideView, "translationX", -500, 0);
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The guide stays in place for 2000 ms before hideGuide slides it back out.
                guideView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideGuide();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
        // Made visible right after the slide-in starts from -500, with the background color
        // switched for the guide state.
        guideView.setVisibility(View.VISIBLE);
        applyBackgroundColor(0xFF333333);
    }

    public void updatePosition(int x, int y) {
        if (isShowing()) {
            // Width and height of -1 keep the current size, and force=true applies the update even
            // when nothing else has changed.
            popupWindow.update(x, y, -1, -1, true);
            // Also shifts the content view horizontally by x on top of moving the window.
            popupWindow.getContentView().setTranslationX(x);
        }
    }
}
