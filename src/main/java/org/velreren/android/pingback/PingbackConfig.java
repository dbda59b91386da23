package org.velreren.android.pingback;

import androidx.annotation.Nullable;

import java.util.Map;

import org.velreren.android.pingback.context.ParameterDelegate;
import org.velreren.android.pingback.contract.PingbackContract;
import org.velreren.android.pingback.filter.PingbackPredicate;
import org.velreren.android.pingback.processor.PingbackParamRegistry;
import org.velreren.android.pingback.processor.PingbackProcessor;

/**
 * Configuration that sends {@link Pingback}s to the server.
 */
public interface PingbackConfig {

    void start();


    /**
     * Sends the pingback.
     * @param pingback The pingback to be sent
     */
    void send(Pingback pingback);

    /**
     * Application information used to construct pingback URL.
     * @return application information
     */
    ParameterDelegate getAppInfo();

    /**
     * @param interceptor param interceptor
     */
    @Deprecated
    void setCommonParamsProvider(@Nullable PingbackProcessor interceptor);

    /**
     * Gets the common parameters provider.
     * @return the common parameters creator
     */
    @Deprecated
    @Nullable
    PingbackProcessor getCommonParamsProvider();

    /**
     * Gets the param interceptor applied by {@link Pingback#applyParams()}
     * @return the param interceptor
     */
    @Nullable
    PingbackParamRegistry.ParamStore getInterceptor();

    void setCommonParams(Map<String, String> parameters);

    void setListener(PingbackPredicate listener);

    void setPool(PingbackPool<Pingback> pool);

    ParameterDelegate getParameterDelegate();

    PingbackProcessor getProcessor();

    void submit(PingbackContract contract);
}
