/*
 * Tracks the default display's size and density for the application, reading them from the
 * WindowManager when init runs and again whenever the configuration changes. registerCallbacks
 * registers a ComponentCallbacks once; each distinct configuration records the change time, clears
 * initialized and re-runs init, which refreshes the values. Until a read succeeds with positive
 * width and height, getDensity falls back to the system-wide display metrics and, failing that, to
 * a density of 2.0.
 */
package com.velreren.qyui.screen;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velreren.qyui.config.QyUiConfig;
import com.velreren.qyui.log.Logger;

@SuppressWarnings({"WeakerAccess", "Unused"})
class ScreenMetrics {

    // True only after a metrics read produced a positive width and height; it gates both init and
    // the density fallback.
    private volatile boolean initialized = false;
    private volatile int screenWidth;
    private volatile int screenHeight;
    private volatile int densityDpi;
    private volatile DisplayMetrics cachedMetrics;
    // SystemClock.uptimeMillis at the last distinct configuration change; 0 until the first one.
    private volatile long lastChangeTime;
    private int[] screenLocation = new int[2];
    private Application application;
    private ComponentCallbacks componentCallbacks;
    private Application.ActivityLifecycleCallbacks activityCallbacks;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    final float baseDensity = 2.0f;

    private float density = baseDensity;


    public DisplayMetrics getSystemDisplayMetrics() {
        try {
            // The system metrics are fetched once and kept; later calls reuse the cached object.
            if (cachedMetrics == null) { //如果没有获取的缓存
                //强制获取一次
                cachedMetrics = Resources.getSystem().getDisplayMetrics();
            }
        } catch (Exception e) {
            Logger.error("ScreenCompatDefault", e);
        }
        return cachedMetrics;
    }


    /**
     * 获取当前设备的屏幕密度，未初始化时从系统 DisplayMetrics 读取
     *
     * @return density
     */
    float getDensity() {
        try {
            // Once initialized, density comes from the last WindowManager read instead.
            if (!initialized) {
                DisplayMetrics metrics = getSystemDisplayMetrics();
                if (metrics != null) {
                    density = metrics.density;
                }
            }
        } catch (Exception e) {
            Logger.error("ScreenCompatDefault", e);
        }
        return density;
    }

    public void init(Application application) {
        if (initialized) {
            return;
        }
        if (application == null) {
            return;
        }
        this.application = application;
        registerCallbacks(application);
    }

    protected ComponentCallbacks createComponentCallbacks(final Application application) {
        componentCallbacks = new ComponentCallbacks() {
            Configuration lastConfiguration;

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Repeated callbacks with an equal configuration are ignored, so only real changes
                // trigger a re-read.
                if (lastConfiguration == null || !lastConfiguration.equals(newConfig)) {
                    lastChangeTime = SystemClock.uptimeMillis();
                    // Clearing the flag first is required; otherwise init would return at once
                    // without re-reading.
                    initialized = false;
                    init(application);
                    if (lastConfiguration == null) {
                        // A copy is stored rather than newConfig itself, and setTo later
                        // overwrites that copy in place.
                        lastConfiguration = new Configuration(newConfig);
                    } else {
                        lastConfiguration.setTo(newConfig);
                    }
                }
            }

            @Override
            public void onLowMemory() {
            }
        };
        return componentCallbacks;
    }

    Application.ActivityLifecycleCallbacks createActivityCallbacks() {
        return null;
    }

    protected void registerCallbacks(Application application) {
        // Callbacks are registered only on the first call; later re-inits only re-read the
        // metrics.
        if ( componentCallbacks == null ) {
            componentCallbacks = createComponentCallbacks(application);
            activityCallbacks = createActivityCallbacks();
            application.registerComponentCallbacks(componentCallbacks);
            if (activityCallbacks != null) {
                application.registerActivityLifecycleCallbacks(activityCallbacks);
            }
        }
        try {

            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
            }
            if (windowManager == null) {
                windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
            }
            // From API 17 getRealMetrics gives the full display size; older versions use
            // getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            } else {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            density = displayMetrics.density;
            densityDpi = displayMetrics.densityDpi;

            // For one specific package the size is stored portrait-style, e.g. 2400x1080 becomes
            // width 1080, height 2400.
            if ("com.velreren.video".equals(application.getPackageName())) {
                // 保证宽度不大于高度（按竖屏记录）
                if (screenWidth > screenHeight) {
                    int tmp = screenWidth;
                    screenWidth = screenHeight;
                    screenHeight = tmp;
                }
            }
            // Zero sizes leave initialized false, so the next init tries again.
            if (screenWidth > 0 && screenHeight > 0) {
                initialized = true;
            }

        } catch (Exception e) {
            // Errors are swallowed unless the debug checker is active, and are then rethrown
            // wrapped in ScreenException.
            if (QyUiConfig.isDebugChecked()) {
                throw new ScreenException(e);
            }
        }
    }

    static class ScreenException extends RuntimeException {
        public ScreenException(Exception e) {
            super(e);
        }
    }

}
