/*
 * Exposes IRemoteControl to bound clients and turns each remote call into a start intent for
 * IntentService, tagged with the calling app's name. The binder methods only queue the request and
 * return 0 right away, so a caller cannot learn whether the channel change happened.
 */
package com.ralredor.newlive.console;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;
import android.util.Log;

public class RemoteControlService extends Service {

    private final IRemoteControl.Stub binder = new IRemoteControl.Stub() {
        @Override
        public int previousChannel() {
            Intent intent = createIntent();
            intent.setAction("com.ralredor.newlive.player.PreChannel");
            RemoteControlService.this.startService(intent);
            return 0;
        }

        @Override
        public int nextChannel() {
            Intent intent = createIntent();
            intent.setAction("com.ralredor.newlive.player.NextChannel");
            RemoteControlService.this.startService(intent);
            return 0;
        }

        @Override
        public int playChannelId(String channelSource, String channelName) {
            Intent intent = createIntent();
            intent.setAction("com.ralredor.newlive.player.PlayChannelId");
            intent.putExtra("channel_id", channelName);
            intent.putExtra("data_source", channelSource);
            RemoteControlService.this.startService(intent);
            return 0;
        }

        @Override
        public int changeChannel(int keyCode) {
            Intent intent = createIntent();
            intent.setAction("com.ralredor.newlive.player.ChangeChannel");
            // The key code is passed as the channel number, a String as ChangeChannelCommand reads it.
            intent.putExtra("channel_num", String.valueOf(keyCode));
            RemoteControlService.this.startService(intent);
            return 0;
        }

        // Must run inside a binder call, where getCallingUid gives the remote client's uid; the
        // name for that uid becomes "from" so IntentService can tell this app from others.
        private Intent createIntent() {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), IntentService.class);
            intent.putExtra("from", getPackageManager().getNameForUid(getCallingUid()));
            return intent;
        }
    };

    public RemoteControlService() {
    }

    /**
     * Logging only; startup behavior is left to the base Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("RemoteControlService", "Remote control service is started.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
