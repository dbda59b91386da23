/*
 * Interface that produces a String on demand; ParamStore calls get when it applies its values to a
 * pingback.
 */
package org.velreren.android.pingback.processor;

public interface ValueSupplier {
    String get();
}
