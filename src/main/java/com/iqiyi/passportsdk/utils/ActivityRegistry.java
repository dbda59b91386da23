package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The passport activities that are open, in the order they were created, so the flow can close
 * them together when a login ends.
 */
public class ActivityRegistry {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        if (activity != null && !ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static synchronized List<Activity> getActivities() {
        return new ArrayList<>(ACTIVITIES);
    }

    /**
     * Finishes every registered activity that is still open.
     */
    public static void finishAll() {
        for (Activity activity : getActivities()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Gives the view maskId (a blank view at the top of a page drawn under the status bar) the
     * status bar's height.
     */
    public static void setStatusBarMask(Activity activity, int maskId) {
        if (activity == null) {
            return;
        }
        View mask = activity.findViewById(maskId);
        if (mask == null) {
            return;
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        ViewGroup.LayoutParams params = mask.getLayoutParams();
        if (params != null) {
            params.height = height;
            mask.setLayoutParams(params);
        }
    }
}
