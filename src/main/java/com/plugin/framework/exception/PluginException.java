package com.plugin.framework.exception;

/**
 * A plugin archive that can't be used; code 19: no archive file, 1: no package or meta-data,
 * 2: plugin id -1, 3: no plugin name, 4: no activator.
 */
public class PluginException extends Exception {

    public PluginException(int code) {
        super("plugin error " + code);
    }
}
