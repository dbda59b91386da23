/*
 * Deprecated abstract base for processors that implement process themselves rather than through
 * AbstractPingbackProcessor.
 */
package org.velreren.android.pingback.processor;

@Deprecated
public abstract class DeprecatedProcessorBase implements PingbackProcessor {

    protected DeprecatedProcessorBase() {
    }
}
