/*
 * Contract for one startup step that prepares a module using the Application.
 */
package com.calrovel.android.vrapp.startup;

import android.app.Application;

public interface AppInitializer {
    /**
     * initialize module
     */
    void initialize(Application application);
}
