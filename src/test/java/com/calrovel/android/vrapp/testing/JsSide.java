package com.calrovel.android.vrapp.testing;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JavaScript side: the context the native modules are created with, recording every
 * event they emit to JS through RCTDeviceEventEmitter.
 */
public class JsSide extends ReactApplicationContext {
    /** One emitted event: its name and payload. */
    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    public final List<Event> events = new ArrayList<>();

    public JsSide(Context context) {
        super(context);
        SoLoader.setInTestMode();
        // As on a device: storage mounted, public folders (Download, Movies...) under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * The modules of the packages the app's ReactNativeHost hands React Native, created with this
     * context as the bridge does, by their JS names. Turbo packages (React Native's own) hand
     * theirs out lazily by name, so they are passed over.
     */
    public Map<String, NativeModule> appModules() {
        ReactApplication app = (ReactApplication) getApplicationContext();
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
            if (!(reactPackage instanceof TurboReactPackage)) {
                for (NativeModule module : reactPackage.createNativeModules(this)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        return modules;
    }

    /**
     * Calls a module's @ReactMethod by name, as the bridge does for a call from JS. A method whose
     * last parameter is a Promise gets one when the caller leaves it out: its resolved value is
     * returned (a rejection as "rejected: " and the code).
     */
    public static Object call(NativeModule module, String name, Object... args) throws Exception {
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] result = new Object[1];
                if (args.length == types.length - 1 && types[types.length - 1] == Promise.class) {
                    args = Arrays.copyOf(args, types.length);
                    args[types.length - 1] = new PromiseImpl(a -> result[0] = a.length > 0 ? a[0] : null,
                            a -> result[0] = "rejected: " + a[0]);
                }
                method.setAccessible(true);
                method.invoke(module, args);
                return result[0];
            }
        }
        throw new AssertionError(module.getName() + " has no @ReactMethod " + name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if ("emit".equals(method.getName())) {
                        synchronized (events) {
                            events.add(new Event((String) args[0], args[1]));
                        }
                    }
                    return null;
                });
    }

    /**
     * Runs the main looper until an event of this name whose map has this "type" arrives (up to
     * 10 s), and returns its map.
     */
    public ReadableMap await(String name, String type) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (Event event : events) {
                    if (name.equals(event.name) && event.data instanceof ReadableMap
                            && type.equals(((ReadableMap) event.data).getString("type"))) {
                        return (ReadableMap) event.data;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " event of type " + type);
    }
}
