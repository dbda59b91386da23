package com.iqiyi.biologicalprobe;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.view.Window;

import com.iqiyi.biologicalprobe.b.ClickCollector;
import com.iqiyi.biologicalprobe.b.SensorCollector;
import com.iqiyi.biologicalprobe.b.TouchCollector;
import com.iqiyi.biologicalprobe.bean.ActivityCallback;
import com.iqiyi.biologicalprobe.bean.BioConfig;
import com.iqiyi.biologicalprobe.c.EventRecorder;
import com.iqiyi.biologicalprobe.utils.DataUploader;

import java.util.HashMap;

/**
 * manager to collect data
 *
 */

public class BioProbeManager {

    // currentModuleId is null when the page matches no module
    String currentPageName = null;
    String currentModuleId = null;

    // recording activity which is last created
    Activity currentActivity;
    String     lastModuleId          = null;
    private boolean activeCollect = false; // whether active collect is requested
    private String requestedModuleId = null;
    boolean activeCollectStarted = false;
    /**
     * One EventRecorder per module id. It is created on the first matching resume and removed once
     * its data is uploaded on a module switch.
     */
    HashMap<String, EventRecorder> moduleDataManagers = new HashMap<String, EventRecorder>();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // if activity has resume
    boolean activityResumed = false;
    /**
     * volatile plus the second null check inside the lock make sure only one instance is ever
     * created and published.
     */
    private volatile static BioProbeManager instance;

    private BioProbeManager() {

    }

    public static BioProbeManager getInstance() {
        if (instance == null) {
            synchronized (BioProbeManager.class) {
                if (instance == null) {
                    instance = new BioProbeManager();
                }
            }
        }
        return instance;
    }

    /**
     * start collect module data
     *
     * @param activity activity to snap
     * @param timeToDetermineDraw time from creation to resume
     */
    final void onPageResume(final Activity activity, final long timeToDetermineDraw) {
        // Every Throwable is swallowed, so a lifecycle callback never propagates an error into the
        // host activity.
        try {
            startPageCollect(activity, timeToDetermineDraw);
        } catch (Throwable t) {

        }
    }

    /**
     * start collect module data
     *
     * @param activity activity to snap
     * @param timeToDetermineDraw time from creation to resume
     */
    private void startPageCollect(
            final Activity activity,
            final long timeToDetermineDraw
    ) {
        final BioConfig config = BioConfig.getInstance();
        // Work waits for BioConfig to be ready; onNotReady does nothing, so that resume collects
        // nothing.
        config.runWhenReady(new ActivityCallback() {
            @Override
            public void onReady() {
                if (!config.isCollectEnabled()) {
                    return;
                }
                currentPageName = activity.getClass().getName();
                LogMgr.i("mPageNameCurr: " + currentPageName);
                currentModuleId = config.getModuleId(currentPageName);
                // A config-mapped module always wins. Active collection starts only when the page
                // maps to no module, config allows it, the flag is set and the requested id is
                // non-empty.
                activeCollectStarted = currentModuleId == null && config.isActiveCollectEnabled()
                        && activeCollect && requestedModuleId != null && !requestedModuleId.isEmpty();
                if (activeCollectStarted) {
                    LogMgr.i("======启动主动搜集 moduleId=======" + activeCollect);
                    currentModuleId = requestedModuleId;
                } else {
                    LogMgr.i("curr moduleId: " + currentModuleId);
                    LogMgr.i("last moduleId: " + lastModuleId);
                    // When leaving a module, including for a page with none, its recorder is
                    // uploaded and dropped. lastModuleId is cleared only if a recorder existed. No
                    // upload happens in the active branch.
                    if (lastModuleId != null && !lastModuleId.equals(currentModuleId)) {
                        EventRecorder lastMgr = moduleDataManagers.get(lastModuleId);
                        LogMgr.i("prepare upload last moduleDataManager: " + lastMgr);
                        if (lastMgr != null) {
                            HashMap<String, Object> data = lastMgr.getData();
                            LogMgr.i("begin pingback module" + data.toString());
                            DataUploader.getInstance().upload(data);
                            moduleDataManagers.remove(lastModuleId);
                            lastModuleId = null;
                        }
                    }
                }
                // A page with no module and no active request collects nothing.
                if (currentModuleId == null) {
                    return;
                }
                collectPageData(activity, timeToDetermineDraw);
            }

            @Override
            public void onNotReady() {
            }
        });
    }

    /**
     * collect page data
     *
     * @param activity activity to snap
     * @param timeToDetermineDraw time from creation to resume
     */
    private void collectPageData(final Activity activity, long timeToDetermineDraw) {
        BioConfig config = BioConfig.getInstance();
        LogMgr.i("page resume mCurrentModuleId: " + currentModuleId);
        EventRecorder manager = moduleDataManagers.get(currentModuleId);
        LogMgr.i("curr moduleDataManager: " + manager);
        // Created here so that the get() calls below and in PauseCallback find a recorder for
        // currentModuleId.
        if (manager == null) {
            manager = new EventRecorder(currentModuleId);
            moduleDataManagers.put(currentModuleId, manager);
        }
        final Window window = activity.getWindow();
        if (config.isTouchCollectEnabled()) {
            LogMgr.i("start collect touch event");
            // setCallback replaces the window's current callback with the TouchCollector.
            window.setCallback(new TouchCollector(activity, currentModuleId));
        }
        if (config.isClickCollectEnabled()) {
            final ViewGroup root = (ViewGroup) window.getDecorView();
            LogMgr.i("start collect clickLsn data");
            ClickCollector.getInstance().attach(root, currentModuleId);
        }
        if (config.isSensorCollectEnabled()) {
            LogMgr.i("start collect sensor data");
            SensorCollector.getInstance().start(currentModuleId);
        }
        if (config.isPageCollectEnabled()) {
            LogMgr.i("start collect page resume data");
            moduleDataManagers.get(currentModuleId).recordPageResume(currentPageName);
            // Only positive times are recorded. requestCollect passes 0, so actively triggered
            // resumes never record draw time.
            if (timeToDetermineDraw > 0) {
                LogMgr.i("start collect page draw spend data");
                moduleDataManagers.get(currentModuleId).recordDrawTime(currentPageName, timeToDetermineDraw);
            }
        }
    }

    /**
     * get current module ID
     *
     * @return module ID
     */
    public String getCurrentModuleId() {
        return currentModuleId;
    }

    /**
     * Call on to actively start or stop module data collection
     *
     * @param activity Currently viewing Activity
     * @param moduleId module ID， send null string when want to stop collecting moduleId
     */
    public void requestCollect(Activity activity, String moduleId) {
        // The request is stored first, so the re-run below sees it. A resumed tracked activity
        // takes priority; the passed activity is used only when none is tracked.
        this.requestedModuleId = moduleId;
        if (activityResumed && currentActivity != null) {
            onPageResume(currentActivity, 0);
        } else if (moduleId != null && activity != null && currentActivity == null) {
            onPageResume(activity, 0);
        }
    }

    /**
     * register the activity lifecycle callbacks
     * @param application
     */
    public void registerLifecycle(Application application) {
        // A single listener instance is created and reused across calls.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new LifecycleListener(this);
        }
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * set current module ID
     *
     * @param currentModuleId current module ID
     */
    public void setCurrentModuleId(String currentModuleId) {
        // null means no module is being collected; PauseCallback also clears it on every recorded
        // pause.
        this.currentModuleId = currentModuleId;
    }

    /**
     * set mActiveCollect
     *
     * @param active active collect
     */
    public void setActiveCollect(boolean active) {
        this.activeCollect = active;
    }

    /**
     * get current page name
     *
     * @return current page name
     */
    public String getCurrentPageName() {
        return currentPageName;
    }

    /**
     * get module data managers
     *
     * @return module data managers
     */
    public HashMap<String, EventRecorder> getModuleDataManagers() {
        return moduleDataManagers;
    }
}
