package org.velreren.video.module.v2;

/**
 * Settings of the module bus.
 */
public final class ModuleConfig {
    /** Initial size of the module tables. */
    public static int sInitialCapacity = 16;
    /** In debug builds a missing module fails loudly instead of falling back. */
    public static boolean sDebug = false;

    private ModuleConfig() {
    }
}
