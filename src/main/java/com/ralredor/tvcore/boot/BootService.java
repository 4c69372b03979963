package com.ralredor.tvcore.boot;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.ralredor.tvcore.util.ConnectCallback;
import com.ralredor.tvcore.util.NetworkUtils;

/**
 * Launches this app's launcher activity once the network is available and a server ping succeeds,
 * then stops itself.
 */
public class BootService extends Service {

    private Context appContext;
    private ConnectivityReceiver connectivityReceiver;

    private volatile int retryCount = 0;
    private volatile boolean launching = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // When offline, it waits for connectivity broadcasts instead. The receiver is registered
        // here or after failed pings only, which is why onDestroy checks it for null.
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            tryLaunch();
        } else {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    private void tryLaunch() {
        // Prevents overlapping connectivity broadcasts from starting parallel pings.
        if (launching) {
            return;
        }

        launching = true;

        NetworkUtils.pingServers(new ConnectCallback() {
            @Override
            public void onFailure() {
                launching = false;
                retryCount++;
                // retryCount is never reset, so only the first failure sleeps 3 s and pings again.
                // Later attempts come only from connectivity broadcasts, so the receiver is
                // registered if the start, online, did not. The sleep blocks whichever thread
                // delivers onFailure.
                if (retryCount < 2) {
                    SystemClock.sleep(3000);
                    tryLaunch();
                } else if (connectivityReceiver == null) {
                    connectivityReceiver = new ConnectivityReceiver();
                    registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }

            @Override
            public void onSuccess() {
                launching = false;
                launchApp(getApplicationContext());
                // Stopping the service triggers onDestroy, which unregisters the receiver.
                stopSelf();
            }
        });
    }

    private void launchApp(Context context) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Required because the activity is started from a non-activity context.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                tryLaunch();
            }
        }
    }
}
