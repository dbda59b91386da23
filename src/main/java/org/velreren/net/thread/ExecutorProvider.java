package org.velreren.net.thread;

import java.util.concurrent.Executor;

/**
 * Lends the library an executor of the app's own for its background lookups.
 */
public interface ExecutorProvider {
    Executor getExecutor();
}
