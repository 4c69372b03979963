package com.belviza.spider;

import android.content.Context;

/**
 * Crawling is enabled once the spider service has been set up with a context.
 */
class ConfigManager {
    private static boolean enabled = false;

    static void init(Context context) {
        enabled = context != null;
    }

    static boolean isEnabled() {
        return enabled;
    }
}
