/*
 * Detects when the soft keyboard is shown and how tall it is. It does this by watching layout
 * passes on the activity's content view and comparing that view's height with the window's visible
 * frame. addKeyboardListener registers a KeyboardStatusListener, which reports height, visibility
 * changes and every handled layout change through KeyboardCallback. Measured heights go into a
 * static cache that is also persisted through SpUtils under "sp_keyboard_height", where
 * getKeyboardHeight reads them back. The other static helpers report bar sizes and window flags,
 * feed the listener's arithmetic, and show or hide the keyboard. Pass the listener returned by
 * addKeyboardListener to removeKeyboardListener to detach it.
 */
package account.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iqiyi.psdk.base.util.LogUtils2;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.utils.SpUtils;

public final class KeyboardUtils {
    /**
     * Last known keyboard height in pixels, shared by every listener. 0 means not loaded yet, so
     * getKeyboardHeight falls back to the persisted value. It is written only by
     * saveKeyboardHeight.
     */
    private static int cachedKeyboardHeight = 0;

    /**
     * 监听键盘的变化
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity context, KeyboardCallback callback) {
        // Falls back to the decor view when the content frame is not found. removeKeyboardListener
        // repeats this same lookup so that it detaches from the same tree observer.
        View contentView = context.findViewById(android.R.id.content);
        if (contentView == null) {
            contentView = context.getWindow().getDecorView();
        }
        KeyboardStatusListener listener = new KeyboardStatusListener(context, contentView, callback);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Returned so the caller can hand this same instance to removeKeyboardListener later.
        return listener;
    }

    /**
     * 关闭键盘监听
     */
    public static void removeKeyboardListener(Activity context, ViewTreeObserver.OnGlobalLayoutListener listener) {

        // A null listener is ignored, so this can be called even when addKeyboardListener never
        // ran.
        if (listener == null) {
            return;
        }
        View contentView = context.findViewById(android.R.id.content);
        if (contentView == null) {
            contentView = context.getWindow().getDecorView();
        }
        // removeOnGlobalLayoutListener exists only from API 16; older releases need the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * 获取键盘的高度,只会获取第一次缓存的值
     */
    public static int getKeyboardHeight(Context context) {

        // A zero cache triggers a read of the persisted value. If nothing was ever saved, the
        // result stays 0 and the read repeats on the next call.
        if (cachedKeyboardHeight == 0) {

            cachedKeyboardHeight = SpUtils.getInt(context, "sp_keyboard_height", 0);
        }
        return cachedKeyboardHeight;
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Activity context) {

        // Returns 0 when there is no bar, so callers can add the result without checking first.
        if (!hasNavigationBar(context)) {
            return 0;
        }
        int resourceId = 0;
        Resources resources = context.getResources();
        // The framework dimen is looked up by name at runtime rather than through a compile-time
        // resource id.
        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {

        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = 0;
        if (resourceId > 0) {
            dimensionPixelSize = context.getResources().getDimensionPixelSize(resourceId);
        }
        // When the framework dimen is missing or zero, the height is derived from the window
        // instead: the content view's top minus the visible frame's top. Example: content top 72
        // and frame top 0 give 72.
        if (dimensionPixelSize <= 0) {
            Rect frame = new Rect();
            Window window = context.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int contentTop = window.findViewById(android.R.id.content).getTop();
            return contentTop - statusBarHeight;
        }
        return dimensionPixelSize;
    }

    /**
     * 判断是否有底部的导航条
     */
    public static boolean hasNavigationBar(Activity activity) {

        boolean hasNavigationBar = false;
        try {
            //第一种方式判断是否有底部的导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // From API 17, any gap between the real display height and the usable height
                // counts as a navigation bar. Example: 1920 real and 1794 usable return true. A
                // bar that takes only width leaves the heights equal and returns false.
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                Point realSize = new Point();
                display.getSize(size);
                display.getRealSize(realSize);
                return realSize.y != size.y;
            }
            //第二种判断底部导航栏是否显示
            boolean menuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            // Before API 17, a device with neither a hardware menu key nor a back key is taken to
            // have on-screen buttons.
            boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menuKey && !backKey) {
                hasNavigationBar = true;
            }
        } catch (Exception ignored) {
        }

        // Any exception raised while querying leaves the answer false.
        return hasNavigationBar;
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Uses the view's own window token, so the view must be attached to a window for the hide
        // to have an effect.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 隐藏键盘
     */
    public static void hideSoftInputFromEdit(Context context, EditText editText) {

        if (context == null || editText == null) {
            return;
        }

        // Unlike hideSoftInput, the service comes from the given context rather than from the
        // view's context.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * contentView是否沉浸式显示
     */
    public static boolean isContentFitsSystemWindows(Activity context) {

        // Inspects the first child of the content frame, which is the root of the activity's own
        // layout. getFitsSystemWindows needs API 16, so older releases always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View contentView = context.findViewById(android.R.id.content);
            View container;
            if (contentView instanceof ViewGroup) {
                container = ((ViewGroup) contentView).getChildAt(0);
                if (container != null && container.getFitsSystemWindows()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 全屏
     */
    public static boolean isFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // Only the FLAG_FULLSCREEN window flag is checked; system UI visibility flags are not
        // consulted.
        return window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * 状态栏是否透明
     */
    public static boolean isTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so earlier releases always get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * 底部导航栏是否透明
     */
    public static boolean isTranslucentNavigation(Activity activity) {
        Window window = activity.getWindow();
        // Uses the same API 19 guard as isTranslucentStatus, here for the navigation bar flag.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                window != null && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    /**
     * Every method is called from KeyboardStatusListener during a layout pass. For one frame
     * change the order is onKeyboardHeight (if due), then onKeyboardVisibilityChanged (on a flip),
     * then onLayoutChanged.
     */
    public interface KeyboardCallback {
        /**
         * 布局大小变化，返回键盘显示状态
         */
        void onLayoutChanged(boolean isKeyboardShown, Rect containerRect, View rootView);
        /**
         * 键盘显示状态的变化
         */
        void onKeyboardVisibilityChanged(boolean isKeyboardShown);

        /**
         * 键盘的高度
         * @param height 高度
         */
        void onKeyboardHeight(int height);
    }

    /**
     * Observer bound to one activity. It turns changes in the window's visible frame into keyboard
     * state, and remembers the last frame so that repeated layout passes with the same bounds do
     * nothing.
     */
    private static class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private Activity activity;
        private final View rootView;
        /**
         * Measured once, at construction; a later change in status bar height is not picked up by
         * this listener.
         */
        private final int statusBarHeight;
        private final KeyboardCallback callback;
        /**
         * Bounds of the last handled visible frame. Both start at 0, so the first pass with a real
         * frame is always processed.
         */
        private int lastBottom, lastTop;
        /**
         * Reused on every pass and also handed to onLayoutChanged, so callers see its contents
         * overwritten on the next pass.
         */
        private Rect visibleFrame = new Rect();
        /**
         * Last reported visibility. Visibility callbacks fire only when this value flips.
         */
        private boolean keyboardShown;
        /**
         * Makes onKeyboardHeight fire at least once for this listener, even when the cached height
         * already equals the measured one.
         */
        private boolean notified = false;
        /**
         * Cleared for fullscreen or translucent-status windows in updateKeyboardState, and never
         * set back to true for the listener's lifetime.
         */
        private boolean includeStatusBar = true;

        KeyboardStatusListener(Activity activity, View rootView, KeyboardCallback callback) {
            this.activity = activity;
            // A null root falls back to the decor view, matching what addKeyboardListener already
            // does before constructing.
            if (rootView == null) {
                this.rootView = activity.getWindow().getDecorView();
            } else {
                this.rootView = rootView;
            }

            this.statusBarHeight = KeyboardUtils.getStatusBarHeight(activity);
            this.callback = callback;
        }

        @Override
        public void onGlobalLayout() {
            //获取根布局在窗体的可视区域
            rootView.getWindowVisibleDisplayFrame(visibleFrame);
            //与上一次的可视区域比较
            if (visibleFrame.bottom == lastBottom && visibleFrame.top == lastTop) {

                // Layout passes fire for many unrelated view changes; unchanged top and bottom
                // mean there is nothing new to measure.
                LogUtils2.log("KeyboardStatusListener", "no change");
                return;
            }
            // For LiteAccountActivity in fullscreen, a visible bottom beyond its reported screen
            // height is dropped. lastTop and lastBottom are not updated, so the next pass is
            // compared against the older frame.
            if (activity instanceof LiteAccountActivity) {
                LiteAccountActivity accountActivity = (LiteAccountActivity) activity;
                if (accountActivity.isFullScreen() && visibleFrame.bottom > accountActivity.getScreenHeight()) {
                    LogUtils2.log("KeyboardStatusListener", "origin screen exchange, so return");
                    return;
                }
            }
            //替换掉之前的高度
            lastBottom = visibleFrame.bottom;
            // The bounds are stored only after the filters above pass. The visible height is
            // bottom minus top, e.g. a frame from 0 to 1000 gives 1000.
            lastTop = visibleFrame.top;
            updateKeyboardState(lastBottom - lastTop);
        }

        //根据可视区域高度计算键盘高度和显示状态
        private void updateKeyboardState(int displayContentHeight) {

            // Compares the root view's laid-out height against the visible frame height to find
            // the covered part.
            int height = rootView.getHeight();
            boolean isFullScreen = KeyboardUtils.isFullScreen(activity);
            //状态栏是否透明
            boolean isTranslucentStatus = KeyboardUtils.isTranslucentStatus(activity);
            // Operator precedence makes this (translucent && !fullscreen && root height equals
            // visible height) || fullscreen. Either case stops the status bar from being
            // subtracted below, permanently for this listener.
            if (isTranslucentStatus && !isFullScreen && height == displayContentHeight
                    || isFullScreen) {
                includeStatusBar = false;
            }
            //判断窗口可见区域大小
            int keyboardHeight = height - (includeStatusBar ? statusBarHeight : 0 ) - displayContentHeight;
            //一定条件下虚拟导航栏占用的空间（键盘显示）
            int navigationBarHeight = KeyboardUtils.getNavigationBarHeight(activity);
            // When the navigation bar is translucent and the content does not fit system windows,
            // the bar's height is added to the measured gap.
            if (KeyboardUtils.hasNavigationBar(activity)) {
                boolean isTL = KeyboardUtils.isTranslucentNavigation(activity);
                boolean isFitSW = KeyboardUtils.isContentFitsSystemWindows(activity);
                if (!isFitSW && isTL) {
                    keyboardHeight += navigationBarHeight;
                }
            }
            // The keyboard counts as shown only when the gap exceeds the navigation bar height and
            // is not exactly one status bar tall. Example: root 1920, status bar 72, visible 1000
            // and navigation bar 126 give 848, so shown. A visible height of 1848 gives 0, so
            // hidden.
            if (keyboardHeight > navigationBarHeight && Math.abs(keyboardHeight) != statusBarHeight) {
                LogUtils2.logFormatted("KeyboardStatusListener", "display height: ", displayContentHeight, " keyboard: ", keyboardHeight);
                // saveKeyboardHeight runs first, so a new height is cached and persisted even when
                // there is no callback. onKeyboardHeight fires on a changed height, or on the
                // first shown state while notified is still false.
                if (KeyboardUtils.saveKeyboardHeight(activity, keyboardHeight) || !notified) {
                    if (callback != null) {
                        callback.onKeyboardHeight(keyboardHeight);
                        notified = true;
                    }
                }
                // Reports visibility only on a hidden-to-shown transition.
                if (callback != null && !keyboardShown) {
                    callback.onKeyboardVisibilityChanged(true);
                }
                keyboardShown = true;
            } else {
                // Likewise, hiding is reported only when the keyboard was previously marked shown.
                if (callback != null && keyboardShown) {
                    callback.onKeyboardVisibilityChanged(false);
                }
                keyboardShown = false;
            }
            if (callback != null) {
                // Sent on every processed frame change, whether or not visibility flipped.
                callback.onLayoutChanged(keyboardShown, visibleFrame, rootView);
            }
        }
    }



    /**
     * Returns true only for a non-negative height that differs from the cache. It then updates the
     * cache and persists the value under the key getKeyboardHeight reads. Example: cache 848 with
     * input 848 returns false; input 900 saves and returns true.
     */
    private static boolean saveKeyboardHeight(Context context, int keyboardHeight) {

        if (cachedKeyboardHeight == keyboardHeight) {
            return false;
        }
        if (keyboardHeight < 0) {
            return false;
        }
        cachedKeyboardHeight = keyboardHeight;
        LogUtils2.logFormatted("PBKeyboardUtils", "save keyboard: ", keyboardHeight);

        SpUtils.putInt(context, "sp_keyboard_height", keyboardHeight);
        return true;
    }

    /**
     * 显示键盘
     */
    public static void showSoftInput(View view){

        if(view == null){
            return;
        }
        // Focus is requested before asking the input method, because showSoftInput applies to the
        // focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(view, 0);
    }
}
