/*
 * Gives a Service the current plugin's assets, resources and application context. onCreate fetches
 * the current plugin from PluginManager, builds its context if the plugin has none and stores it
 * on the plugin, then keeps it for the three overrides. The lookup runs before super.onCreate.
 * With no manager, no current plugin or a failed build, pluginContext stays null and the service
 * behaves as a plain Service.
 */
package com.plugin.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.IBinder;

import com.plugin.framework.core.Plugin;
import com.plugin.framework.core.PluginContextBuilder;
import com.plugin.framework.core.PluginManager;
import com.plugin.framework.log.PluginLog;

public class PluginService extends Service {

    /**
     * Private, so subclasses reach the plugin context only through the overridden getters.
     */
    private Context pluginContext;

    @Override
    public Context getApplicationContext() {
        if (pluginContext != null) {
            return pluginContext.getApplicationContext();
        } else {
            return super.getApplicationContext();
        }
    }

    @Override
    public AssetManager getAssets() {
        if (pluginContext != null) {
            return pluginContext.getAssets();
        } else {
            return super.getAssets();
        }
    }

    @Override
    public Resources getResources() {
        if (pluginContext != null) {
            return pluginContext.getResources();
        } else {
            return super.getResources();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service unless a subclass overrides the
        // method.
        return null;
    }

    @Override
    public void onCreate() {
        if (PluginManager.getInstance() != null) {
            Plugin plugin = PluginManager.getInstance().getCurrentPlugin();

            PluginLog.debug("PluginService", "Plugin info : " + plugin);

            if (plugin != null) {
                // The context is built once and stored on the plugin, so this service and the
                // plugin's activities share the same context.
                if (plugin.getContext() == null) {
                    try {
                        plugin.setContext(new PluginContextBuilder(this).setPlugin(plugin).build());
                    } catch (Exception e) {
                        // A failed build is only logged, and pluginContext may then stay null.
                        PluginLog.error("PluginService", "onCreate", e);
                    }
                }
                pluginContext = plugin.getContext();

            }
        }

        // Runs after the context lookup, so the overrides already answer from the plugin context
        // during base creation.
        super.onCreate();
    }


}
