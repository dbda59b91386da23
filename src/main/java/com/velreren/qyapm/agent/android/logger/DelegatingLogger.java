/*
 * Forwards each call to a DefaultLogger delegate while holding this instance's lock, so concurrent
 * callers reach the delegate one at a time.
 */
package com.velreren.qyapm.agent.android.logger;

public class DelegatingLogger implements Logger {
    private Logger delegate = new DefaultLogger();

    @Override
    public void verbose(String message) {
        synchronized (this) {
            this.delegate.verbose(message);
        }
    }

    @Override
    public void debug(String message) {
        synchronized (this) {
            this.delegate.debug(message);
        }
    }
}
