/*
 * Hosts a plugin activity inside a host Activity. onCreate takes the current plugin's context from
 * PluginManager, loads the class named by the intent extra key_plugin_activity_class_name through
 * that context's class loader, creates it and links it back to this proxy. Each later lifecycle
 * callback runs the framework's own handling first and then forwards to the plugin activity. Input
 * events go to the plugin first and reach the default handling only when it does not consume them.
 * Once the plugin context is known, resources and assets come from it, so lookups resolve inside
 * the plugin archive.
 */
package com.plugin.framework.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.plugin.framework.PluginExpandActivity;
import com.plugin.framework.log.Logger;
import com.plugin.framework.util.StringUtils;

/**
 * proxy activity, host activity.<br>
 * loads the plugin activity named in the intent from the current plugin
 * and forwards lifecycle and input events to it.
 */
public class ProxyActivity extends Activity {

    /**
     * Stays null whenever onCreate gives up; every forwarding method checks it because the system
     * still delivers later callbacks to an activity that called finish.
     */
    protected PluginExpandActivity pluginActivity;
    protected String activityClassName;
    /**
     * Set in onCreate from the current plugin; while it is null, resources and assets come from
     * the host.
     */
    protected Context pluginContext;

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // The plugin gets the first chance; returning true consumes the event and skips the
        // default dispatch.
        if (pluginActivity != null && pluginActivity.dispatchGenericMotionEvent(ev)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pluginActivity != null && pluginActivity.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pluginActivity != null && pluginActivity.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AssetManager getAssets() {
        // Before onCreate sets the context the host's assets are returned; after that, the
        // plugin's, even if the plugin class then fails to load.
        if (pluginContext != null) {
            return pluginContext.getAssets();
        }
        return super.getAssets();
    }

    @Override
    public Resources getResources() {
        if (pluginContext != null) {
            return pluginContext.getResources();
        }
        return super.getResources();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (pluginActivity != null) {
            pluginActivity.onAttachFragment(fragment);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pluginActivity != null) {
            pluginActivity.onAttachedToWindow();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that finishes the activity runs only
        // if the plugin activity does it itself; with no plugin activity the key does nothing
        // here.
        if (pluginActivity != null) {
            pluginActivity.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pluginActivity != null) {
            pluginActivity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, as Activity requires, before any plugin work.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Plugin currentPlugin = PluginManager.getInstance().getCurrentPlugin();
        if (currentPlugin != null) {
            pluginContext = currentPlugin.getContext();
        }
        activityClassName = intent.getStringExtra("key_plugin_activity_class_name");

        // Both the class name and the plugin context are needed to load anything; without either,
        // the proxy finishes at once.
        if (StringUtils.isEmpty(activityClassName) || pluginContext == null) {
            finish();
            Logger.logErrorMessage("ProxyActivity", "Illegal state");
            return;
        }

        try {
            // Loading through the plugin context's class loader lets classes that exist only in
            // the plugin archive resolve.
            Class<?> activityClass = pluginContext.getClassLoader().loadClass(activityClassName);
            // Needs an accessible no-arg constructor; a missing class, a failing constructor or a
            // class that is not a PluginExpandActivity throws, is caught below and leaves
            // pluginActivity null.
            pluginActivity = (PluginExpandActivity) activityClass.getDeclaredConstructor().newInstance();
            // Context and proxy are attached before the plugin's onCreate so the plugin can use
            // them from its first callback.
            pluginActivity.setPluginContext(pluginContext);
            pluginActivity.setProxyActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers the failure path above; finishing here means no callback is ever forwarded to a
        // missing instance.
        if (pluginActivity == null) {
            finish();
            Log.e("ProxyActivity", "Instance plugin activity failed.");
            return;
        }
        pluginActivity.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Teardown follows the same order as the other lifecycle methods: the framework callback
        // first, then the plugin's counterpart.
        super.onDestroy();
        if (pluginActivity != null) {
            pluginActivity.onDestroy();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pluginActivity != null) {
            pluginActivity.onDetachedFromWindow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling mirrors dispatch: the plugin first, then the default handling when the
        // plugin returns false.
        if (pluginActivity != null && pluginActivity.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (pluginActivity != null && pluginActivity.onKeyLongPress(keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pluginActivity != null && pluginActivity.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pluginActivity != null) {
            pluginActivity.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pluginActivity != null) {
            pluginActivity.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pluginActivity != null) {
            pluginActivity.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pluginActivity != null) {
            pluginActivity.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pluginActivity != null) {
            pluginActivity.onStop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pluginActivity != null && pluginActivity.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (pluginActivity != null) {
            pluginActivity.onWindowFocusChanged(hasFocus);
        }
    }
}
