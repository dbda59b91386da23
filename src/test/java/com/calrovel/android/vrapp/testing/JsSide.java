package com.calrovel.android.vrapp.testing;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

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
