package com.plugin.framework.core;

import android.app.Application;

import com.plugin.framework.exception.PluginException;
import com.plugin.framework.log.Logger;

/**
 * plugin application.<br>
 * PIF initialize class, set as application name in project manifest.<br>
 * <application android:name="com.plugin.framework.core.PIFApplication"><br>
 * </application>
 */
public class PIFApplication extends Application {

    /**
     * initialize PIF
     * @param application application to initialize PIF with
     */
    public static void initialize(Application application) {
        // init must run before getInstance(), because load() is called on the instance it creates.
        PluginManager.init(application);
        try {
            PluginManager.getInstance().load();
        } catch (PluginException e) {
            // A load failure is only logged and startup continues.
            Logger.logError(PIFApplication.class.getSimpleName(), "init", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs automatically when this class is set as the application name in the manifest.
        initialize(this);
    }
}
