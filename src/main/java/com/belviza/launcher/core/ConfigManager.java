package com.belviza.launcher.core;

/**
 * The launcher's start-up settings.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private boolean copyrightShown = true;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * False once the copyright notice has been accepted.
     */
    public void setCopyrightShown(boolean shown) {
        copyrightShown = shown;
    }
}
