/*
 * Holds two process-wide boolean switches in static fields, both false until their setters change
 * them, and the getters simply read the current values back.
 */
package com.ralredor.tvcore.flags;

/**
 * 标记
 */
public class FeatureFlags {

    private static boolean enabledFlag = false;
    private static boolean alternateFlag = false;

    public static void setEnabledFlag(boolean enabled) {
        enabledFlag = enabled;
    }

    public static boolean getEnabledFlag() {
        return enabledFlag;
    }

    public static void setAlternateFlag(boolean alternate) {
        alternateFlag = alternate;
    }

    public static boolean getAlternateFlag() {
        return alternateFlag;
    }

}
