package com.ralredor.loader;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Builds the class loader a plugin jar is loaded through. The app's own class loader is the
 * parent, so classes the app already holds are found there first.
 */
public class PluginLoaderUtil {

    public static ClassLoader createClassLoader(Context context, File pluginFile) {
        File optimizedDir = context.getDir("dex_opt", Context.MODE_PRIVATE);
        return new DexClassLoader(pluginFile.getAbsolutePath(), optimizedDir.getAbsolutePath(), null,
                context.getClassLoader());
    }
}
