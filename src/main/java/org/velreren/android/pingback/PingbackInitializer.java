package org.velreren.android.pingback;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.ParameterDelegate;

/**
 * Builds a pingback tracker (a PingbackConfig) for the app's parameter delegate and registers it
 * under its name.
 */
public class PingbackInitializer {
    private final Context context;
    private final String name;
    private final ParameterDelegate delegate;
    private boolean enabled = true;
    private boolean manualStart = false;
    private boolean asDefault = false;
    private boolean globalParams = false;

    public PingbackInitializer(Context context, String name, ParameterDelegate delegate) {
        this.context = context;
        this.name = name;
        this.delegate = delegate;
    }

    /** A disabled tracker drops what it is given. */
    public PingbackInitializer setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /** With manual start the tracker holds its pingbacks until PingbackConfig2.start(name). */
    public PingbackInitializer setManualStart(boolean manualStart) {
        this.manualStart = manualStart;
        return this;
    }

    /** The default tracker is the one contracts and URL-less pingbacks go through. */
    public PingbackInitializer setDefault(boolean asDefault) {
        this.asDefault = asDefault;
        return this;
    }

    /** The delegate's platform and version become parameters of every pingback of the tracker. */
    public PingbackInitializer applyGlobalParams() {
        this.globalParams = true;
        return this;
    }

    public PingbackConfig build() {
        ContextHolder.setContext(context);
        RefreshablePingbackConfig config = new RefreshablePingbackConfig(name, delegate, enabled);
        if (globalParams) {
            Map<String, String> params = new HashMap<>();
            params.put("p1", delegate.getP1());
            params.put("v", delegate.getVersion());
            config.setCommonParams(params);
        }
        PingbackConfigRegistry.register(name, config);
        if (asDefault) {
            PingbackConfig2.setDefaultConfigName(name);
        }
        PingbackConfig2.ensureInitialized();
        if (!manualStart) {
            config.start();
        }
        return config;
    }
}
