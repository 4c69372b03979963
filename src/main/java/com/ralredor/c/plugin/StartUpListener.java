package com.ralredor.c.plugin;

/**
 * Result of PluginManager.startUp, called on the start-up thread.
 */
public interface StartUpListener {
    /**
     * @param code 0 started, -1 plugin file missing, -2 plugin class not loaded, -4 start-up failed
     */
    void onStartUp(int code);
}
