package com.ralredor.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import common.IP2PService;
import common.P2PEngine;

public class P2PServiceCompat extends Service {

    private static final String TAG = "P2PServiceCompat";
    public P2PEngine engine;
    /**
     * Static and cleared when the engine is released, so the engine is initialised at most once
     * per service instance rather than once per bind;
     * volatile makes the write visible to other threads.
     */
    public static volatile boolean initialized = false;

    // Binder handed to clients; forwards each call to the P2P engine.
    public class P2PBinder extends IP2PService.Stub {

        @Override
        public void setTime(long timeMS) {
            engine.setTime(timeMS);
        }

        @Override
        public void stop() {
            // The engine is released before the service is asked to stop itself.
            engine.release();
            initialized = false;
            stopSelf();
        }

        @Override
        public void reset() {
        }

        @Override
        public String getPlayUrl(String url) {
            return engine.getPlayUrl(url);
        }

        @Override
        public void setExtraTraceId(String extraTraceId) {
            engine.setExtraTraceId(extraTraceId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        P2PBinder binder = new P2PBinder();
        if (!initialized) {
            Log.i(TAG, "Init p2p service");
            engine.init();
            initialized = true;
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Created here, before any bind, because onBind and every binder call dereference the
        // engine.
        engine = new P2PEngine(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (initialized) {
            engine.release();
            initialized = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

}
