/*
 * Registers a React Native package whose only native module is a QYPassportModule, held by a
 * lazily created singleton so native code can later ask that module for its lifecycle callback.
 * createNativeModules must run before getPassportCallback can return a listener; until then it
 * returns null.
 */
package com.calrovel.android.libraries.passport;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.iqiyi.passportsdk.host.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public class PassportManager implements ReactPackage {

    private QYPassportModule module;

    public static PassportManager getInstance() {
        return SingletonHolder.instance;
    }


    public LifecycleListener getPassportCallback() {
        if (this.module == null) {
            // No module has been built yet, so the module class's shared flag is cleared before
            // handing back no listener.
            QYPassportModule._initialized = false;
            return null;
        }
        return this.module.getPassportCallback();
    }

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Each call replaces the stored module, so the callback comes from the most recently
        // created module.
        this.module = new QYPassportModule(reactContext);
        modules.add(this.module);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    private PassportManager() {}

    /**
     * The JVM loads this holder class only on the first getInstance call, which gives lazy
     * construction that is thread-safe without locking.
     */
    private static class SingletonHolder {
        private static PassportManager instance = new PassportManager();
    }

}
