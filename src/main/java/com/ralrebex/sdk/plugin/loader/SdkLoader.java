package com.ralrebex.sdk.plugin.loader;

import android.content.Context;

import com.ralrebex.sdk.SdkApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.api.IKyApi;
import com.ralrebex.sdk.files.ApkPaths;
import com.ralrebex.sdk.files.FileHelper;

import java.io.File;
import java.util.ServiceLoader;

import dalvik.system.DexClassLoader;

/**
 * Loads the api from <filesDir>/ralrebex/ralrebex.apk. The apk names its IKyApi implementation
 * in META-INF/services, as ServiceLoader reads it.
 */
public class SdkLoader {
    private static final String TAG = SdkLoader.class.getSimpleName();

    /**
     * Returns null when there is no apk or it holds no api.
     */
    public IKyApi loadApi() {
        File apkFile = ApkPaths.getApkFile();
        if (!apkFile.exists()) {
            LogUtil.debug(TAG, "no api apk: " + apkFile);
            return null;
        }
        Context context = SdkApi.getApplicationContext();
        String libDir = ApkPaths.getSdkDir() + File.separator + "lib";
        FileHelper.extractLibs(context, apkFile.getAbsolutePath(), libDir);
        String dexDir = context.getDir("ralrebex_dex", Context.MODE_PRIVATE).getAbsolutePath();
        DexClassLoader classLoader = new DexClassLoader(apkFile.getAbsolutePath(), dexDir, libDir,
                IKyApi.class.getClassLoader());
        for (IKyApi api : ServiceLoader.load(IKyApi.class, classLoader)) {
            LogUtil.debug(TAG, "api loaded: " + api.getClass().getName());
            return api;
        }
        return null;
    }
}
