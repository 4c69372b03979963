/*
 * Holds one process-wide on/off switch in a static field, off until setEnabled is called.
 */
package com.ralredor.tvcore.channel;

public class FeatureFlag {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        FeatureFlag.enabled = enabled;
    }
}
