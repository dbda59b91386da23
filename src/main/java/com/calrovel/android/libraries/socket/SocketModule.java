/*
 * Supplies React Native with a single QYSocketModule, created on the given application context,
 * and registers no view managers; the socket is exposed to JavaScript as module methods alone.
 */
package com.calrovel.android.libraries.socket;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** React Native package of {@link QYSocketModule}. */
public class SocketModule implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Built anew per call, so every bridge that asks gets a separate module instance.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new QYSocketModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views, so the immutable empty list suffices.
        return Collections.emptyList();
    }
}
