/*
 * Static holder for a compatibility flag and two string values that any caller can read; setValue
 * overwrites value.
 */
package org.velreren.context.config;

public final class CompatConfig {

    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    @Deprecated
    public static String value = "";

    @Deprecated
    public static String legacyValue = null;

    public static void setValue(String v) {
        value = v;
    }
}
