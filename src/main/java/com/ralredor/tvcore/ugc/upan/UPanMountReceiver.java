package com.ralredor.tvcore.ugc.upan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.tvcore.ugc.manager.CustomChannelManager;

/**
 * 监听U盘挂载
 * A mounted drive (MEDIA_MOUNTED, data file://<mount point>) becomes the directory of the USB
 * import, and the main screen is asked to show the add-mode choice for it: type 0, reported as
 * from "3".
 */
public class UPanMountReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        CustomChannelManager.getInstance(context).importShareCode(intent.getData().getPath());
        Intent selectIntent = new Intent("com.ralredor.base.action.SHOW_ADD_MODE_SELECT");
        selectIntent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 0);
        selectIntent.putExtra("com.ralredor.base.action.EXTRA_CUSTOM_FROM", "3");
        LocalBroadcastManager.getInstance(context).sendBroadcast(selectIntent);
    }
}
