package com.ralrebex.sdk.plugin.update.upgrade;

import android.os.AsyncTask;

import com.ralrebex.sdk.SdkApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.files.ApkPaths;
import com.ralrebex.sdk.files.FileHelper;

/**
 * Puts the api apk in place before SdkLoader loads it: the apk shipped in the assets is copied
 * when none is there yet. The result tells whether an apk is in place.
 */
public class UpgradeTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = UpgradeTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!ApkPaths.getApkFile().exists() && !isCancelled()) {
            LogUtil.debug(TAG, "copy " + ApkPaths.APK_NAME + " from assets");
            FileHelper.copyAsset(SdkApi.getApplicationContext(), ApkPaths.APK_NAME,
                    ApkPaths.getSdkDir(), ApkPaths.APK_NAME);
        }
        return ApkPaths.getApkFile().exists();
    }

    public void cancelTask() {
        cancel(true);
    }
}
