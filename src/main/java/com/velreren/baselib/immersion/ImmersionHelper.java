/*
 * A chained setup object for one activity: statusBarView only stores an id that init reads later,
 * so the id must be set before init runs. statusBarDarkFont takes effect at once rather than at
 * init. release clears only the two layout flags and leaves the transparent colour and the
 * bar-background flag in place.
 */
package com.velreren.baselib.immersion;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velreren.baselib.utils.ui.StatusBarHelper;

/**
 * Lays an activity's content under a transparent status bar. The view given to statusBarView
 * takes the status bar's height, so the page's own background shows behind the bar;
 * statusBarDarkFont picks dark or light bar icons. release() gives the bar back to the system.
 */
public class ImmersionHelper {

    /**
     * These flags let content lay out behind the status bar with stable insets. init ORs them in
     * and release masks them out, so other visibility bits are kept.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private final Activity activity;
    /**
     * 0 means there is no view to size, and init then skips the height step.
     */
    private int statusBarViewId;

    private ImmersionHelper(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionHelper with(Activity activity) {
        return new ImmersionHelper(activity);
    }

    public ImmersionHelper statusBarView(int viewId) {
        statusBarViewId = viewId;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | LAYOUT_FLAGS);
        View bar = statusBarViewId != 0 ? activity.findViewById(statusBarViewId) : null;
        if (bar != null) {
            ViewGroup.LayoutParams params = bar.getLayoutParams();
            if (params != null) {
                params.height = getStatusBarHeight();
                bar.setLayoutParams(params);
            }
        }
    }

    public ImmersionHelper statusBarDarkFont(boolean darkFont) {
        StatusBarHelper.setStatusBarMode(activity, darkFont ? 1 : 0);
        return this;
    }

    public void release() {
        Window window = activity.getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~LAYOUT_FLAGS);
        }
    }

    private int getStatusBarHeight() {
        // This is the platform's status_bar_height dimen. When the id is not found the result is
        // 0, which gives the bar view zero height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
