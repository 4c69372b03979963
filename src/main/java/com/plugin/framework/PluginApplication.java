/*
 * Application whose getApplicationContext returns the instance itself rather than the
 * framework-supplied context.
 */
package com.plugin.framework;

import android.app.Application;
import android.content.Context;

public class PluginApplication extends Application {
    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }
}
