/*
 * Interface for a step that processes a Pingback and reports success as a boolean.
 */
package org.velreren.android.pingback.processor;

import org.velreren.android.pingback.Pingback;

public interface PingbackProcessor {
    boolean process(Pingback pingback);
}
