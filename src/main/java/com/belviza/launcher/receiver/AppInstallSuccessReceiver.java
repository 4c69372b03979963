/*
 * Handles install and replace broadcasts. When one concerns this app itself, it deletes the
 * tvlive_apk folder under the app's files directory. It also clears the keys that DownloadService
 * keeps in the same UPDATE_APP_FILE preferences, so no stored record of the installed download is
 * left.
 */
package com.belviza.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.util.FileUtils;
import com.ralredor.tvcore.util.PrefsHelper;

import java.io.File;

public class AppInstallSuccessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        // MY_PACKAGE_REPLACED, which tells an app of its own update from Android 8 on, names no
        // package.
        String packageName = uri != null ? uri.getSchemeSpecificPart() : context.getPackageName();
        // A broadcast about any other package does nothing.
        if (context.getPackageName().equals(packageName)) {
            Logger.debug("AppInstallSuccessReceiver", "delete apk file");
            // 安装完成，删除安装包
            FileUtils.deleteRecursively(new File(context.getFilesDir(), "tvlive_apk"));
            PrefsHelper prefs = new PrefsHelper(context, "UPDATE_APP_FILE");
            // An empty or absent last file name makes DownloadService treat its next request as a
            // new file rather than a resume.
            prefs.removeKey("last_file_name");
            prefs.removeKey("file_size");
            prefs.removeKey("is_downloaded");
        }
    }
}
