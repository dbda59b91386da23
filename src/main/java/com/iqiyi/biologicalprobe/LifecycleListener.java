/*
 * Feeds activity lifecycle events into the shared BioProbeManager. Creation stores the activity
 * and a timestamp; resume sets the resumed flag and passes the milliseconds since the last
 * creation to onPageResume; pause hands a PauseCallback to BioConfig, which records pause data
 * once the config is ready. The timestamps belong to this listener rather than to any one
 * activity, so each measurement runs from the most recently created activity.
 */
package com.iqiyi.biologicalprobe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iqiyi.biologicalprobe.bean.BioConfig;

class LifecycleListener implements Application.ActivityLifecycleCallbacks {
    final BioProbeManager manager;
    /**
     * For example, creation at 1000 and resume at 1250 pass 250 to onPageResume; resuming again
     * without a new creation measures from the same 1000.
     */
    long createTimeStamp;
    long resumeTimeStamp;
    /**
     * This value is written by PauseCallback, so the pause log here shows the previous pause.
     */
    long pauseTimeStamp;


    LifecycleListener(BioProbeManager manager) {
        this.manager = manager;
        createTimeStamp = 0;
        resumeTimeStamp = 0;
        pauseTimeStamp = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The flag is cleared until resume so requestCollect doesn't restart collection on an
        // activity that hasn't resumed yet.
        manager.activityResumed = false;
        manager.currentActivity = activity;
        LogMgr.i("last createTimeStamp: " + createTimeStamp);
        createTimeStamp = System.currentTimeMillis();
        LogMgr.i("curr createTimeStamp: " + createTimeStamp);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        manager.activityResumed = true;
        LogMgr.i("last resumeTimeStamp: " + resumeTimeStamp);
        resumeTimeStamp = System.currentTimeMillis();
        LogMgr.i("curr resumeTimeStamp: " + resumeTimeStamp);
        manager.onPageResume(activity, resumeTimeStamp - createTimeStamp);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogMgr.i("last pauseTimeStamp: " + pauseTimeStamp);
        // Exceptions are swallowed so that config failures never reach the app's lifecycle
        // dispatch.
        try {
            final BioConfig config = BioConfig.getInstance();
            config.runWhenReady(new PauseCallback(this, config));
        } catch (Throwable t) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field when it is destroyed.
        if (manager.currentActivity == activity) {
            manager.currentActivity = null;
        }
    }
}
