package org.velreren.net.monitor;

/**
 * Default options that switch request monitoring on: each monitored request gets a Monitor.
 */
public interface RequestConfig {
    Monitor create();
}
