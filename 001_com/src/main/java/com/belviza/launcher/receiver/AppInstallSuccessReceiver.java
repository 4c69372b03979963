package com.belviza.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belviza.launcher.log.AppLog;
import com.belviza.launcher.util.AppUtils;
import com.plugin.framework.util.PrefsStore;

public class AppInstallSuccessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        String packageName = uri.getSchemeSpecificPart();
        if (context.getPackageName().equals(packageName)) {
            AppLog.debug("AppInstallSuccessReceiver", "delete apk file");
            // 安装完成，删除安装包
            AppUtils.deleteFile(AppUtils.getDirectory(context, "apk"));
            PrefsStore prefs = new PrefsStore(context, "UPDATE_APP_FILE");
            prefs.remove("last_file_name");
            prefs.remove("file_size");
            prefs.remove("is_downloaded");
        }
    }
}
