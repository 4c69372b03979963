package com.ralredor.preload.core;

import android.content.Context;
import android.util.Log;

import com.ralredor.plugin.upgrade.PluginUpgradeAgent;

import java.io.File;

/**
 * Loads the native "tvcore" module that PluginUpgradeAgent keeps as app_libs/tvcore.so, once per
 * process, before the live plugin starts. Without the file nothing is loaded.
 */
public class PreloadManager {
    private static final String TAG = "PreloadManager";
    private static PreloadManager instance = new PreloadManager();
    private boolean loaded = false;

    private PreloadManager() {
    }

    public static PreloadManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        File library = PluginUpgradeAgent.getInstance().getPluginFile(context, "tvcore");
        if (library == null || !library.exists()) {
            return;
        }
        try {
            System.load(library.getAbsolutePath());
            loaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "load " + library.getName() + " failed", e);
        }
    }
}
