package com.plugin.framework;

import com.plugin.framework.core.Plugin;
import com.plugin.framework.core.PluginManager;

/**
 * plugin util class.<br>
 * receive plugin information in plugin runtime mode.
 */
public class PluginUtil {

    /**
     * Holds only static accessors, so no instances are created.
     */
    private PluginUtil() {

    }

    /**
     * return current plugin version code when plugin install or use in run mode.<br>
     * if local plugin not exist or plugin is not available in run mode, then return -1.<br>
     * if PIF has been not initialized, then return 0.
     *
     * @return plugin version number
     */
    public static int getVersionCode() {
        // Returns 0 before initialization, so callers can tell "not initialized" (0) apart from
        // "no current plugin" (-1).
        if (PluginManager.getInstance() == null) {
            return 0;
        }
        Plugin plugin = PluginManager.getInstance().getCurrentPlugin();
        return plugin != null ? plugin.getVersionCode() : -1;
    }

    /**
     * return current plugin display version name string when plugin install or use in run mode.<br>
     * if PIF has been not initialized, local plugin not exist or plugin is not available, then return empty string.
     *
     * @return plugin version name string
     */
    public static String getVersionName() {
        // Unlike getVersionCode, every failure case returns the same empty string, so the cases
        // cannot be told apart here.
        if (PluginManager.getInstance() == null) {
            return "";
        }
        Plugin plugin = PluginManager.getInstance().getCurrentPlugin();
        return plugin != null ? plugin.getVersionName() : "";
    }

}
