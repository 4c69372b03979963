/*
 * Stand-in for the SCE streaming service SDK (lansario scloud): its SceService runs the native
 * libsce engine, which is absent here. The service binds, but its engine never becomes ready:
 * no port, no version, no ready broadcast.
 */
package com.lansario.scloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SceService extends Service {

    public static String apiHost;
    public static String reportHost;

    @Override
    public IBinder onBind(Intent intent) {
        return new ISceBinder.Stub() {
            @Override
            public long getPort() {
                return 0;
            }

            @Override
            public String getVersion() {
                return null;
            }

            @Override
            public boolean isReady() {
                return false;
            }
        };
    }
}
