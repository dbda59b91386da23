/*
 * Exposes QVUtilModule to React Native as the one native module of this package, constructed on
 * the bridge's application context; it adds no view managers, so only module methods are
 * reachable.
 */
package com.calrovel.android.libraries.util;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** React Native package of {@link QVUtilModule}. */
public class UtilModule implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module per call keeps each bridge's instance separate.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new QVUtilModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views come from this package, hence the immutable empty list.
        return Collections.emptyList();
    }
}
