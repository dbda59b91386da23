/*
 * Template base for processors: the final process method runs shared checks and only then calls
 * doProcess. It calls PingbackConfig2.ensureInitialized first. It then requires a non-null Context
 * from ContextHolder and a non-null ParameterDelegate from the pingback's dispatcher. If either is
 * missing, it logs a PingbackException and returns false without calling doProcess.
 */
package org.velreren.android.pingback.processor;

import android.content.Context;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackConfig2;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.exception.PingbackException;
import org.velreren.android.pingback.internal.log.FeatureFlags;
import org.velreren.android.pingback.internal.utils.PingbackLog;

public abstract class AbstractPingbackProcessor implements PingbackProcessor {

    /**
     * Declared final so that no subclass can skip the checks that run before doProcess.
     */
    @Override
    public final boolean process(Pingback pingback) {
        PingbackConfig2.ensureInitialized();
        Context context = ContextHolder.getContext();
        // A missing context is also passed to FeatureFlags.onError, whereas a missing delegate
        // below is only logged.
        if (context == null) {
            PingbackLog.error("PingbackManager",
                    new PingbackException("PingbackManager has NOT bean INITIALIZED!"));
            FeatureFlags.onError("PingbackManager",
                    new PingbackException("PingbackManager has NOT bean INITIALIZED!"));
            return false;
        }
        ParameterDelegate parameterDelegate = pingback.getDispatcher().getParameterDelegate();
        if (parameterDelegate == null) {
            PingbackLog.error("PingbackManager",
                    new PingbackException("ParameterDelegate is null, PingbackManager may NOT bean INITIALIZED!"));
            return false;
        }
        return doProcess(pingback, context, parameterDelegate);
    }

    /**
     * Called only with a non-null context and delegate; its return value becomes the result of
     * process.
     */
    protected abstract boolean doProcess(Pingback pingback, Context context, ParameterDelegate delegate);
}
