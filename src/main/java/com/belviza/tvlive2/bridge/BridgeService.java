/*
 * Exposes a bound Android service whose binder lets other processes drive the MobclickAgent
 * analytics calls, the PushAgent app-start call and two AppSettings values, and read a fixed
 * contact URL. Clients call methods on the object returned by onBind, and each method forwards its
 * arguments unchanged to the library. onCreate must run first because it stores the application
 * context those calls use and tries to put the service in the foreground. A static flag set
 * through the binder can be read in-process with isVideoStart.
 */
package com.belviza.tvlive2.bridge;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.annotation.Nullable;
import android.util.Log;

import com.ralredor.tvcore.config.AppSettings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

public class BridgeService extends Service {
    private static final String TAG = "BridgeService";

    /**
     * Written from binder threads by setVideoStart and read by isVideoStart from any thread in
     * this process; volatile makes a write visible to later reads without locking.
     */
    private static volatile boolean sVideoStart;
    /**
     * Holds the application context, not the service itself, and is assigned in onCreate; Android
     * runs onCreate before onBind, so binder calls always see it set.
     */
    private Context mContext;
    /**
     * Binder methods run on the binder thread pool, so calls from several clients can interleave;
     * none of them adds locking or validation before forwarding.
     */
    private final IRemoteBridge.Stub mBinder = new IRemoteBridge.Stub() {
        @Override
        public void setScenarioType(int type) throws RemoteException {
            // The integer from the caller is mapped to the library enum by toEScenarioType, so
            // out-of-range values fall back to the normal scenario instead of failing.
            MobclickAgent.setScenarioType(mContext, BridgeService.toEScenarioType(type));

        }

        @Override
        public void startWithConfigure(String appKey, String channel) throws RemoteException {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(mContext,
                    appKey, channel));
        }

        @Override
        public void onResume() throws RemoteException {
            Log.i(TAG, "Umeng analytics onResume");
            MobclickAgent.onResume(mContext);
        }

        @Override
        public void onPause() throws RemoteException {
            Log.i(TAG, "Umeng analytics onPause");
            MobclickAgent.onPause(mContext);
        }

        @Override
        public void setSessionContinueMillis(long interval) throws RemoteException {
            MobclickAgent.setSessionContinueMillis(interval);
        }

        @Override
        public void onKillProcess() throws RemoteException {
            MobclickAgent.onKillProcess(mContext);
        }

        @Override
        public void openActivityDurationTrack(boolean enabled) throws RemoteException {
            MobclickAgent.openActivityDurationTrack(enabled);
        }

        @Override
        public void onPageStart(String viewName) throws RemoteException {
            MobclickAgent.onPageStart(viewName);
        }

        @Override
        public void onPageEnd(String viewName) throws RemoteException {
            MobclickAgent.onPageEnd(viewName);
        }

        @Override
        public void enableEncrypt(boolean enabled) throws RemoteException {
            MobclickAgent.enableEncrypt(enabled);
        }

        @Override
        public void onEvent(String eventId) throws RemoteException {
            MobclickAgent.onEvent(mContext, eventId);
        }

        @Override
        public void onEventKey(String eventId, String label) throws RemoteException {
            MobclickAgent.onEvent(mContext, eventId, label);
        }

        @Override
        public void onEventMap(String eventId, Map map) throws RemoteException {
            // The map arrives as a raw Map over IPC and is passed through without checking its key
            // or value types.
            MobclickAgent.onEvent(mContext, eventId, map);
        }

        @Override
        public void onEventValue(String eventId, Map map, int value) throws RemoteException {
            MobclickAgent.onEventValue(mContext, eventId, map, value);
        }

        @Override
        public void setCatchUncaughtExceptions(boolean enabled) throws RemoteException {
            MobclickAgent.setCatchUncaughtExceptions(enabled);
        }

        @Override
        public void setDebugMode(boolean debugMode) throws RemoteException {
            MobclickAgent.setDebugMode(debugMode);
        }

        @Override
        public void pushOnAppStart() throws RemoteException {
            // Uses getApplicationContext() directly, which returns the same object stored in
            // mContext.
            PushAgent.getInstance(getApplicationContext()).onAppStart();
        }

        @Override
        public void setAutoBoot(boolean autoBoot) throws RemoteException {
            // The boot and image settings go to the process-wide AppSettings singleton, so they
            // change state shared with the rest of this process.
            AppSettings.getInstance().setAutoStart(autoBoot);
        }

        @Override
        public void setBootImagePath(String bootImagePath) throws RemoteException {
            AppSettings.getInstance().setBootImagePath(bootImagePath);
        }

        @Override
        public String getContactUsUrl() throws RemoteException {
            return "http://static.tvportal.example/resources/readme/readmebeta.html";
        }

        @Override
        public void setVideoStart(boolean videoStart) throws RemoteException {
            sVideoStart = videoStart;
        }
    };

    @Override
    public void onCreate() {
        Log.i(TAG, "Bridge service onCreate");
        super.onCreate();

        mContext = getApplicationContext();
        // Called once per service instance, right after the context is captured.
        keepAlive();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Bridge service onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Bridge service onBind");

        // Every client receives this same stub instance, so all of them share one context and the
        // one static flag.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Bridge service onDestroy");

        super.onDestroy();
    }

    /**
     * Builds an empty notification marked no-clear and ongoing, then requests foreground status.
     * Any Throwable is caught and printed, so a failure here leaves the service running in the
     * background and onCreate still completes.
     */
    private void keepAlive() {
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(0, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the last value a client sent through setVideoStart; it is false until a client sets
     * it.
     */
    public static boolean isVideoStart() {
        return sVideoStart;
    }

    /**
     * Maps 1 to normal, 2 to game, 3 to analytics OEM and 4 to game OEM. Any other value, such as
     * 0 or 7, takes the default branch and becomes E_UM_NORMAL, the same result as 1.
     */
    private static MobclickAgent.EScenarioType toEScenarioType(int type) {
        MobclickAgent.EScenarioType scenarioType;
        switch (type) {
            case 1:
                scenarioType = MobclickAgent.EScenarioType.E_UM_NORMAL;
                break;
            case 2:
                scenarioType = MobclickAgent.EScenarioType.E_UM_GAME;
                break;
            case 3:
                scenarioType = MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM;
                break;
            case 4:
                scenarioType = MobclickAgent.EScenarioType.E_UM_GAME_OEM;
                break;
            default:
                scenarioType = MobclickAgent.EScenarioType.E_UM_NORMAL;
                break;
        }
        return scenarioType;
    }
}
