/*
 * Pingbacks enter through send or submit and are filtered first. While the tracker is not started
 * they wait in the held list; otherwise dispatch schedules the network send on the TaskExecutor
 * thread after the pingback's delay. The send result decides each pingback's fate: recycle on
 * success, reschedule while retries remain, park in held when offline, otherwise recycle. The held
 * list is shared between callers' threads and the sender thread, and every access to it
 * synchronizes on the list itself.
 */
package org.velreren.android.pingback;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.filter.PingbackPredicate;
import org.velreren.android.pingback.internal.executor.TaskExecutor;
import org.velreren.android.pingback.processor.CommonParamProcessor;
import org.velreren.android.pingback.processor.PingbackParamRegistry;
import org.velreren.android.pingback.processor.PingbackProcessor;

/**
 * A pingback tracker: it holds pingbacks until started, sends them one by one in the
 * background, retries a failed one while its retry budget lasts, and keeps offline ones that
 * failed for good until the network comes back (refresh).
 */
public class RefreshablePingbackConfig implements PingbackConfig {
    private final String name;
    private final ParameterDelegate delegate;
    private final PingbackSender sender = new PingbackSender();
    private final PingbackParamRegistry.ParamStore globalParams = new PingbackParamRegistry.ParamStore();
    private final List<Pingback> held = new ArrayList<>();
    private final boolean enabled;
    /**
     * It is written by start before refresh takes the lock and read by send inside the lock. So a
     * pingback is either added to held before the flush that start triggers, or sees started and
     * is dispatched, and is never left behind.
     */
    private volatile boolean started = false;
    private PingbackProcessor commonParamsProvider;
    private PingbackPredicate listener;
    private PingbackPool<Pingback> pool;

    public RefreshablePingbackConfig(String name, ParameterDelegate delegate, boolean enabled) {
        this.name = name;
        this.delegate = delegate;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    @Override
    public void start() {
        started = true;
        refresh();
    }

    /** Sends what was held. */
    public void refresh() {
        List<Pingback> pending;
        synchronized (held) {
            if (!started) {
                return;
            }
            // The list is copied and cleared under the lock, then dispatched outside it, so
            // callers adding pingbacks are not blocked. Offline pingbacks re-added during these
            // sends wait for the next refresh instead of looping.
            pending = new ArrayList<>(held);
            held.clear();
        }
        for (Pingback pingback : pending) {
            dispatch(pingback);
        }
    }

    @Override
    public void send(Pingback pingback) {
        if (pingback == null) {
            return;
        }
        // A tracker built disabled, a pingback switched off, or a listener returning false drops
        // the pingback and recycles it at once.
        if (!enabled || !pingback.isEnabled() || (listener != null && !listener.test(pingback))) {
            pingback.recycle();
            return;
        }
        // Only an unset name is filled in, so a pingback already tied to another config keeps that
        // name.
        if (pingback.getConfigName() == null) {
            pingback.setConfigName(name);
        }
        synchronized (held) {
            if (!started) {
                held.add(pingback);
                return;
            }
        }
        dispatch(pingback);
    }

    /**
     * Builds the contract's pingback, hands the contract back to its pool and sends.
     */
    @Override
    public void submit(PingbackContract contract) {
        // The pingback is built before the contract goes back to its pool, where it may be reset
        // and reused.
        Pingback pingback = contract.buildPingback(null);
        contract.recycle();
        send(pingback);
    }

    private void dispatch(final Pingback pingback) {
        // A retried pingback is rescheduled with the same delay each time; for example, a 3000 ms
        // delay policy waits 3000 ms before every attempt.
        long delay = pingback.isDelayPolicy() ? pingback.getDelay() : 0L;
        TaskExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (sender.send(pingback)) {
                    pingback.recycle();
                } else if (pingback.retryIfAllowed()) {
                    dispatch(pingback);
                } else if (pingback.isOffline()) {
                    synchronized (held) {
                        held.add(pingback);
                    }
                } else {
                    pingback.recycle();
                }
            }
        }, delay);
    }

    @Override
    public ParameterDelegate getAppInfo() {
        return delegate;
    }

    @Override
    public ParameterDelegate getParameterDelegate() {
        return delegate;
    }

    @Override
    public PingbackProcessor getProcessor() {
        // This falls back to the shared CommonParamProcessor while no provider is set, including
        // after setCommonParamsProvider(null).
        return commonParamsProvider != null ? commonParamsProvider : CommonParamProcessor.getInstance();
    }

    @Override
    public void setCommonParamsProvider(@Nullable PingbackProcessor interceptor) {
        commonParamsProvider = interceptor;
    }

    @Nullable
    @Override
    public PingbackProcessor getCommonParamsProvider() {
        return commonParamsProvider;
    }

    @Nullable
    @Override
    public PingbackParamRegistry.ParamStore getInterceptor() {
        return globalParams;
    }

    @Override
    public void setCommonParams(Map<String, String> parameters) {
        globalParams.addParams(parameters);
    }

    @Override
    public void setListener(PingbackPredicate listener) {
        this.listener = listener;
    }

    @Override
    public void setPool(PingbackPool<Pingback> pool) {
        this.pool = pool;
    }
}
