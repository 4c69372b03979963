/*
 * Keeps one process-wide connection to SceService and tells a listener when that service can be
 * used. The init method completes the start parameters and calls start. start registers a
 * broadcast receiver and binds to the service, passing the parameters and the static settings as
 * intent extras. Readiness needs two separate events: onServiceConnected sets bound, and a
 * matching "sce_ready" broadcast sets ready. Both paths call notifyReady, so the listener fires on
 * whichever of the two arrives last. Port, version and readiness queries go through the binder and
 * fall back to defaults when it is missing or the call fails.
 */
package com.lansario.scloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lansario.scloud.callback.SceReadyListener;
import com.lansario.scloud.util.DeviceInfo;
import com.lansario.scloud.util.SceLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SceManager
{
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SceManager instance;

    private boolean bound;
    private Context context;
    private String param;
    /**
     * Set only by a broadcast naming this app's package; cleared on disconnect.
     */
    private boolean ready; //Sce通知,Service已经启动
    private ISceBinder sceBinder;
    private SceReadyListener readyListener;
    private SceReadyReceiver readyReceiver;
    private SceServiceConnection connection;

    /**
     * These static settings are read by start and sent to the service as extras, so they must be
     * set before init or start to take effect.
     */
    private static boolean debuggable = false;
    private static String host;
    private static String logHost;

    private SceManager()
    {
    }

    /**
     * 获取实例
     */
    public static SceManager getInstance()
    {
        // The check is repeated inside the lock, so two threads racing past the first check still
        // create only one instance.
        if (instance == null)
        {
            synchronized (SceManager.class)
            {
                if (instance == null)
                {
                    instance = new SceManager();
                }
            }
        }
        return instance;
    }

    public static void setDebuggable(boolean value)
    {
        debuggable = value;
        // Only true changes the log level; passing false later does not lower it again.
        if (debuggable)
        {
            SceLog.setLevel(Log.DEBUG);
        }
    }

    public static void setHost(String value)
    {
        host = value;
    }

    /**
     * 初始化
     *
     * @param context
     * @param param   SCE启动配置
     */
    public void init(Context context, String param)
    {
        // A null or empty param becomes "", so the result starts with "&". For example, "app_id=1"
        // becomes "app_id=1&ostype=android&hwtype=<encoded type>".
        String fullParam = TextUtils.isEmpty(param) ? "" : param;
        if (fullParam.indexOf("ostype=") < 0)
        {
            fullParam = fullParam + "&ostype=android";
        }

        if (fullParam.indexOf("hwtype=") < 0)
        {
            try
            {
                fullParam = fullParam + "&hwtype=" + URLEncoder.encode(DeviceInfo.getHardwareType(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // If UTF-8 encoding is unavailable, the hardware type is sent as "unknown" instead
                // of failing init.
                fullParam = fullParam + "&hwtype=unknown";
            }
        }

        // Keeps the application context, so the manager does not hold the caller's context; start
        // and the other methods need this set, so init must come first.
        this.context = context.getApplicationContext();
        this.connection = new SceServiceConnection();

        this.param = fullParam;
        start();
    }

    /**
     * 连接服务
     */
    public void start()
    {
        // Uses the binder's own isReady, not the ready field, to decide that binding again is
        // unnecessary; it only repeats the callback.
        if (bound && isReady())
        {
            SceLog.info("[SceManager.start] SceService already bind, ignore.");
            notifyReady();
        }
        else
        {
            try
            {
                // The receiver is registered before binding, so a ready broadcast sent once the
                // service starts can be caught.
                registerReadyReceiver();

                Intent intent = new Intent(context, SceService.class);
                intent.putExtra("sce_param", param);
                intent.putExtra("debuggable_param", debuggable);
                intent.putExtra("host_param", host);
                intent.putExtra("log_host_param", logHost);

                // BIND_AUTO_CREATE creates the service if it is not running; a false result means
                // the bind was refused, and no connection callback follows.
                boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                SceLog.info("[SceManager.start] bind SceService, result: " + result);
            }
            catch (Exception e)
            {
                SceLog.error("[SceManager.start] " + e.toString());
            }
        }
    }

    private void registerReadyReceiver()
    {
        // The null check keeps repeated start calls from registering a second receiver.
        if (readyReceiver == null)
        {
            readyReceiver = new SceReadyReceiver();
            context.registerReceiver(readyReceiver, new IntentFilter("com.lansario.sce.action.sce_ready"));
        }
    }

    /**
     * 获取SCE服务侦听端口.
     */
    public long getServicePort()
    {
        long port = 0;
        try
        {
            if (sceBinder != null)
            {
                port = sceBinder.getPort();
            }
        }
        catch (Exception e)
        {
            SceLog.error("[SceManager.getServicePort] " + e.toString());
        }

        // Zero comes from a missing binder or a failed call; a negative port is also replaced, so
        // the caller always gets 6990 or a positive port from the service.
        if (port <= 0)
        {
            port = 6990;
        }

        SceLog.debug("[SceManager.getServicePort] get SCE service port: " + port + "," +
                "package name: " + context.getPackageName());
        return port;
    }

    /**
     * 获取服务的版本
     */
    public String getServiceVersion()
    {
        // Stays null when the service is not connected or the call throws.
        String version = null;
        try
        {
            if (sceBinder != null)
            {
                version = sceBinder.getVersion();
            }
        }
        catch (Exception e)
        {
            SceLog.error("[SceManager.getServiceVersion] " + e.toString());
        }

        SceLog.debug("[SceManager.getServiceVersion] get SCE service version: " + version);
        return version;
    }

    /**
     * 判断Service是否已经连接
     */
    public boolean isReady()
    {
        boolean result = false;
        try
        {
            if (sceBinder != null)
            {
                result = sceBinder.isReady();
            }
        }
        catch (Exception e)
        {
            SceLog.error("[SceManager.isReady] " + e.toString());
        }
        return result;
    }

    /**
     * 构建停止的URL
     */
    public String buildStopUrl(String url)
    {
        // With an empty task id and headers, the query part is empty, so the URL ends with "&".
        PlayUrl playUrl = new PlayUrl(getServicePort(), url, "", "");
        return playUrl.getStopUrl();
    }

    /**
     * 设置服务可用的回调侦听.
     */
    public void setReadyListener(SceReadyListener listener)
    {
        readyListener = listener;
    }

    /**
     * 回调(服务可用)侦听.
     */
    private void notifyReady()
    {
        // Can fire more than once, for example when start is called again while ready or when the
        // broadcast repeats.
        if (ready && bound && readyListener != null)
        {
            readyListener.onReady();
        }
    }

    private class SceServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
            sceBinder = ISceBinder.Stub.asInterface(iBinder);
            // bound is set even when asInterface returns null, so isReady still returns false in
            // that case.
            bound = true;

            if (sceBinder != null)
            {
                SceLog.info("[SceServiceConnection.onReady] SCE service is connected.");
                notifyReady();
            }
            else
            {
                SceLog.info("[SceServiceConnection.onReady] SCE service connect failed.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            SceLog.info("[SceServiceConnection.onServiceDisconnected] SCE service is disconnected");
            // Clearing all three means that, after a reconnect, the listener waits for a new ready
            // broadcast.
            sceBinder = null;
            bound = false;
            ready = false;
        }
    }

    private class SceReadyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) return;
            try
            {
                String action = intent.getAction();
                String flag = intent.getStringExtra("sce_flag");
                SceLog.info("[SceReadyBroadcastReceiver.onReceive] broadcast action: " + action + "," +
                        "service flag: " + flag);

                // The flag must equal this app's package name, so ready broadcasts meant for other
                // apps are ignored.
                if ("com.lansario.sce.action.sce_ready".equals(action) &&
                        SceManager.this.context.getPackageName().equals(flag))
                {
                    ready = true;
                    notifyReady();
                }
            }
            catch (Exception ex)
            {
                SceLog.error("" + ex.toString());
            }
        }
    }

    /**
     * Builds a start parameter string in which the device values are URI-encoded, while appId,
     * uuid and channel are inserted exactly as given; the port is fixed at 6990.
     */
    public static String buildAppParams(String appId, String uuid, String channel)
    {
        String hwtype = Uri.encode(DeviceInfo.getHardwareType());
        String brand = Uri.encode(DeviceInfo.getBrand());
        String vendor = Uri.encode(DeviceInfo.getVendor());
        String format = "app_id=%s&uuid=%s&port=6990&ostype=android&os_version=%s" +
                "&hwtype=%s&vendor=%s&brand=%s&app_channel=%s";
        return String.format(format, appId, uuid, Build.VERSION.RELEASE,
                hwtype, vendor, brand, channel);
    }
}
