/*
 * Turns per-activity start and stop callbacks from an Application into one app-wide Lifecycle,
 * held in a LifecycleRegistry that this object owns. Started activities are counted. The registry
 * gets ON_START when the count first reaches one, and ON_STOP when it falls to zero or below.
 * Observers added through addObserver receive those events and route them to onStart and onStop.
 * No event is produced until registerActivityCallbacks has been called with the Application.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class PassportFontObserver implements LifecycleOwner {

    public PassportFontObserver() {
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    private LifecycleRegistry lifecycleRegistry;

    public void addObserver(PassportFontObserver.AbstractAppLifecycleObserver observer) {
        lifecycleRegistry.addObserver(observer);
    }

    public void registerActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    // Counts started activities to report app-wide ON_START / ON_STOP
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Number of activities currently started. A stop with no matching start, such as for an
        // activity that started before registration, can take it to -1, which the next start
        // resets to zero before counting.
        int activityCount = 0;
        // Makes ON_START and ON_STOP alternate, so each is sent once per transition rather than
        // once per activity.
        boolean isStarted = false;
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if(activityCount < 0) {
                activityCount = 0;
            }
            activityCount++;
            // Example: two activities start in turn; the count goes to 1 and ON_START is sent,
            // then to 2 and nothing is sent.
            if(activityCount >= 1 && !isStarted) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                isStarted = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Example: with two started activities, the first stop takes the count to 1 and sends
            // nothing; the second takes it to 0 and sends ON_STOP.
            if(activityCount <= 0 && isStarted) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                isStarted = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
    /**
     * Keeps only ON_START and ON_STOP from the registry's events. Others, such as ON_CREATE, which
     * the registry sends to an observer added after start, reach neither abstract method.
     */
    public static abstract class AbstractAppLifecycleObserver implements LifecycleEventObserver {

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if(event == Lifecycle.Event.ON_START) {
                onStart();
            } else if (event == Lifecycle.Event.ON_STOP) {
                onStop();
            }
        }

        public abstract void onStart();
        public abstract void onStop();
    }
}
