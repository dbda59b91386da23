/*
 * Runs when an activity pauses, once BioConfig is ready, and closes out the current module's page
 * session. It stamps the pause time on the listener and records pause, stay-time and page-end
 * events in the module's recorder. It also stops sensor collection, queues passively collected
 * modules for upload through lastModuleId, and finally clears currentModuleId.
 */
package com.iqiyi.biologicalprobe;

import com.iqiyi.biologicalprobe.b.SensorCollector;
import com.iqiyi.biologicalprobe.bean.ActivityCallback;
import com.iqiyi.biologicalprobe.bean.BioConfig;

class PauseCallback implements ActivityCallback {
    final LifecycleListener listener;
    final BioConfig config;

    PauseCallback(LifecycleListener listener, BioConfig config) {
        this.listener = listener;
        this.config = config;
    }

    @Override
    public void onReady() {
        if (!config.isCollectEnabled()) {
            return;
        }
        // When the last resume matched no module, nothing was collected, so there is nothing to
        // close.
        if (listener.manager.currentModuleId == null || listener.manager.currentPageName == null) {
            return;
        }
        listener.pauseTimeStamp = System.currentTimeMillis();
        LogMgr.i("curr pauseTimeStamp: " + listener.pauseTimeStamp);
        if (config.isPageCollectEnabled()) {
            LogMgr.i("collect page pause data");
            // This relies on the recorder that collectPageData stored under this module id on
            // resume.
            listener.manager.moduleDataManagers.get(listener.manager.currentModuleId).recordPagePause(listener.manager.currentPageName);
            // For example, resume at 5000 and pause at 8000 give a stay time of 3000 ms; zero or
            // negative spans are skipped.
            long spend = listener.pauseTimeStamp - listener.resumeTimeStamp;
            if (spend > 0) {
                LogMgr.i("collect page stay time data");
                listener.manager.moduleDataManagers.get(listener.manager.currentModuleId).recordStayTime(listener.manager.currentPageName, spend);
            }
        }
        if (config.isPageEndCollectEnabled()) {
            listener.manager.moduleDataManagers.get(listener.manager.currentModuleId).recordPageEnd(listener.manager.currentPageName);
        }
        if (config.isSensorCollectEnabled()) {
            LogMgr.i("stop sensor data collect");
            SensorCollector.getInstance().stop(listener.manager.currentModuleId);
        }
        // Only passive modules become lastModuleId, which the next resume of a different module
        // uploads and removes; an actively collected module's recorder stays in the map.
        if (!listener.manager.activeCollectStarted) {
            listener.manager.lastModuleId = listener.manager.currentModuleId;
        }
        // Clearing the id makes a repeated pause exit at the guard above.
        listener.manager.currentModuleId = null;
    }

    @Override
    public void onNotReady() {
    }
}
