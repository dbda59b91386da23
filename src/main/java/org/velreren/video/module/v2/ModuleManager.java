/*
 * Holds module objects by name in a static concurrent map and resolves them by API type. getModule
 * reads the map; on a miss it asks ModuleCenter for a provider and caches what that provider
 * makes. It then returns the module cast to the API, throws when sDebug is set, or returns a
 * DefaultInstances proxy. init stores the application context and process name, and getContext
 * returns null until init runs.
 */
package org.velreren.video.module.v2;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.qypage.IQYPageApi;
import org.velreren.video.module.icommunication.DefaultInstances;
import org.velreren.video.module.icommunication.ipc.ProcessUtils;
import org.velreren.video.module.utils.LogUtils;
import org.velreren.video.module.v2.internal.ModuleCenter;

/**
 * Modules by name and API: a module registered under a name answers getModule(name, Api.class)
 * when it implements that API; otherwise the caller gets an empty implementation whose methods
 * return defaults (false, 0, "", null).
 */
public final class ModuleManager {
    private static final Map<String, Object> MODULES = new ConcurrentHashMap<>(ModuleConfig.sInitialCapacity);
    private static volatile Context sContext;
    private static volatile String sProcessName;

    private ModuleManager() {
    }

    public static void init(Context context, String processName) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an activity.
        sContext = context == null ? null : context.getApplicationContext();
        sProcessName = processName;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getCurrentProcessName() {
        // Filled lazily from ProcessUtils when init gave a null or empty name.
        if (TextUtils.isEmpty(sProcessName)) {
            sProcessName = ProcessUtils.getCurrentProcessName();
        }
        return sProcessName;
    }

    public static void registerModule(String moduleName, Object module) {
        // Null or empty names and null modules are ignored without error.
        if (!TextUtils.isEmpty(moduleName) && module != null) {
            MODULES.put(moduleName, module);
        }
    }

    public static <T> T getModule(String moduleName, Class<T> api) {
        Object module = MODULES.get(moduleName);
        if (module == null) {
            ModuleProvider provider = ModuleCenter.getInstance().getModuleProvider(moduleName);
            if (provider != null) {
                module = provider.provideModule(moduleName);
                // A null result from the provider is not stored, so the provider is asked again on
                // the next call.
                registerModule(moduleName, module);
            }
        }
        // isInstance is false for null and for a module that does not implement api; both cases
        // fall through as "not found".
        if (api.isInstance(module)) {
            return api.cast(module);
        }
        if (ModuleConfig.sDebug) {
            throw new IllegalStateException(moduleName + " module not found for " + api.getName());
        }
        LogUtils.d("MMV2", "no module ", moduleName, " for ", api.getName(), ", using defaults");
        return DefaultInstances.createProxy(api);
    }

    public static IDownloadApi getDownloadModule() {
        return getModule("download", IDownloadApi.class);
    }

    public static IQYPageApi getQYPageModel() {
        return getModule("qypage", IQYPageApi.class);
    }
}
