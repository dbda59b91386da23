/*
 * Deprecated lookup for the processor to use on a pingback. resolve prefers the processor on the
 * pingback's dispatcher, then the global one from setProcessor, and otherwise a NoopProcessor that
 * returns false. getDefault skips the first step, and passing null to setProcessor falls back to
 * the no-op.
 */
package org.velreren.android.pingback.processor;

import org.velreren.android.pingback.Pingback;

@Deprecated
public class ProcessorRegistry {

    private static final PingbackProcessor NOOP = new NoopProcessor();

    private static PingbackProcessor processor = null;

    public static PingbackProcessor getDefault() {
        return resolve(null);
    }

    public static PingbackProcessor resolve(Pingback pingback) {
        if (pingback != null) {
            PingbackProcessor result = pingback.getDispatcher().getProcessor();
            if (result != null) {
                return result;
            }
        }
        // Read once into a local so that the null check and the return see the same value.
        PingbackProcessor current = processor;
        return (current != null) ? current : NOOP;
    }

    public static void setProcessor(PingbackProcessor processor) {
        ProcessorRegistry.processor = processor;
    }

    public static class NoopProcessor extends DeprecatedProcessorBase {

        @Override
        public boolean process(Pingback pingback) {
            return false;
        }
    }
}
