/*
 * Serves as OkHttp's EventListener.Factory. For each call it builds one listener per registered
 * factory, wraps them in a CallStats and indexes that CallStats by its Call in a static map. The
 * stack looks the stats up by call and then calls removeCallStats, because an entry stays in the
 * map until that call is made.
 */
package org.velreren.net.stack.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * OkHttp's event listener factory: every new call gets a CallStats over the added listeners,
 * which the stack picks up with getCallStats right after creating the call.
 */
public class MetricsTracker implements EventListener.Factory {
    private static final MetricsTracker INSTANCE = new MetricsTracker();
    private static final Map<Call, CallStats> CALLS = new ConcurrentHashMap<>();

    /**
     * Copy-on-write lets factories be added while calls are being created; a factory added later
     * only affects calls created after it.
     */
    private final List<EventListener.Factory> factories = new CopyOnWriteArrayList<>();

    public static MetricsTracker getInstance() {
        return INSTANCE;
    }

    public void addListenerFactory(EventListener.Factory factory) {
        factories.add(factory);
    }

    @Override
    public EventListener create(Call call) {
        List<EventListener> others = new ArrayList<>();
        for (EventListener.Factory factory : factories) {
            others.add(factory.create(call));
        }
        CallStats stats = new CallStats(call, others);
        // Stored before returning, so the stack can find the stats as soon as the call exists.
        CALLS.put(call, stats);
        return stats;
    }

    public static CallStats getCallStats(Call call) {
        return CALLS.get(call);
    }

    public static void removeCallStats(Call call) {
        CALLS.remove(call);
    }
}
