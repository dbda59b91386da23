package org.velreren.android.pingback.provider;

import android.content.Context;

/**
 * Value provider for specific platform or channel specific value.
 */
public interface ContextValueProvider {

    /**
     * Check if this provider is available under current runtime
     * @return if this provider is available
     */
    boolean isAvailable(Context context);

    /**
     * Get the provider value
     * @return provider value
     */
    String getProviderValue(Context context);

}
