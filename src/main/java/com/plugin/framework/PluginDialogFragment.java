package com.plugin.framework;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.LayoutInflater;

import com.plugin.framework.core.Plugin;
import com.plugin.framework.core.PluginManager;

public class PluginDialogFragment extends DialogFragment {
    protected Context pluginContext;
    protected LayoutInflater inflater;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to the host activity's application context when there is no manager, no
        // current plugin, or no plugin context yet. Unlike PluginActivity, the plugin context is
        // never built here.
        if (PluginManager.getInstance() != null) {
            Plugin plugin = PluginManager.getInstance().getCurrentPlugin();
            if (plugin != null && plugin.getContext() != null) {
                pluginContext = plugin.getContext();
            } else {
                pluginContext = activity.getApplicationContext();
            }
        } else {
            pluginContext = activity.getApplicationContext();
        }

        inflater = LayoutInflater.from(pluginContext);
    }


}
