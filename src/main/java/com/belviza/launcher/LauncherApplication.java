/*
 * Application subclass whose onCreate, after logging, initializes the Frontia library, the plugin
 * framework, ConfigManager, AppBootstrap and ViewBootstrap in that order, each given this
 * application instance.
 */
package com.belviza.launcher;

import android.app.Application;

import com.baidu.frontia.FrontiaApplication;
import com.belviza.launcher.log.AppLog;
import com.belviza.launcher.core.AppBootstrap;
import com.belviza.launcher.core.ConfigManager;
import com.belviza.launcher.view.ViewBootstrap;
import com.plugin.framework.core.PIFApplication;

public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info("LauncherApplication", "onCreate");
        FrontiaApplication.initFrontiaApplication(this);
        PIFApplication.initialize(this);
        ConfigManager.init(this);
        AppBootstrap.getInstance().init(this);
        ViewBootstrap.init(this);
    }
}
