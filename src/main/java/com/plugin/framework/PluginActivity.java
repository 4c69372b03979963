/*
 * Makes an activity look up resources, assets, its layout inflater and its application context
 * through the current plugin's context instead of the host's. onCreate asks PluginManager for the
 * current plugin and builds that plugin's context if it has none. It stores the context on the
 * plugin, so later activities of the same plugin reuse it. The lookup runs before super.onCreate,
 * so every override already answers from the plugin context while the base class creates the
 * activity. Without a manager, a current plugin or a built context, the activity keeps normal
 * Activity behaviour.
 */
package com.plugin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.plugin.framework.core.Plugin;
import com.plugin.framework.core.PluginContextBuilder;
import com.plugin.framework.core.PluginManager;
import com.plugin.framework.log.PluginLog;

/**
 * @description:插件的Activity类，在插件内要继承此类，不要直接继承Activity或Activity 的子类
 */
public class PluginActivity extends Activity {

    /**
     * Stays null until onCreate finds a current plugin with a context. Every override below tests
     * it and falls back to the superclass while it is null.
     */
    protected Context pluginContext;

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
    public LayoutInflater getLayoutInflater() {
        if (pluginContext != null) {
            // A new inflater is bound to the plugin context on each call, so layouts inflated
            // through it resolve ids against the plugin's resources.
            return LayoutInflater.from(pluginContext);
        } else {
            return super.getLayoutInflater();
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
    public void setContentView(int layoutResID) {
        if (pluginContext != null) {
            // The layout is inflated with the plugin inflater from getLayoutInflater and the
            // finished view is handed to the base class. The null root means no parent layout
            // params are applied to the top view.
            super.setContentView(getLayoutInflater().inflate(layoutResID, null));
        } else {
            PluginLog.debug("PluginActivity", "Not be started by plugin framework");
            super.setContentView(layoutResID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PluginManager.getInstance() != null) {
            Plugin plugin = PluginManager.getInstance().getCurrentPlugin();

            PluginLog.debug("PluginActivity", "Plugin info : " + plugin);

            if (plugin != null) {
                // The context is built only when the plugin has none, so it is created once and
                // then shared.
                if (plugin.getContext() == null) {
                    try {
                        plugin.setContext(new PluginContextBuilder(this).setPlugin(plugin).build());
                    } catch (Exception e) {
                        PluginLog.error("PluginActivity", "onCreate", e);
                    }
                }
                pluginContext = plugin.getContext();
            }
        }

        // Runs last, after pluginContext is set.
        super.onCreate(savedInstanceState);
    }

}
