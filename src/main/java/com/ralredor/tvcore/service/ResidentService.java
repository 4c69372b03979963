package com.ralredor.tvcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralredor.tvcore.service.hot.HotTipScheduler;

/**
 * Stays in the background after boot and shows the hot tips. While the app binds it (through
 * HotUtils), the tips are paused.
 */
public class ResidentService extends Service {

    private HotTipScheduler hotTipScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        hotTipScheduler = new HotTipScheduler(this);
    }

    /**
     * BootReceiver starts it with action "boot", which also schedules the boot tip.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hotTipScheduler.loadTips(intent != null && "boot".equals(intent.getAction()));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        hotTipScheduler.pause();
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        hotTipScheduler.resume();
        return false;
    }
}
