/*
 * Contract for a handler that reports a priority and dispatches tags.
 */
package org.velreren.net.t;

public interface Dispatcher {
    int getPriority();
    void dispatch(Tag tag);
}
