/*
 * Estimates download speed by sampling the received-bytes counter from a Timer every two seconds.
 * The latest rate is kept in static fields, which getSpeedText formats. start must run first
 * because the sampler reads appContext. stop cancels the timer so that a later start builds a new
 * one. The timer thread writes these fields while callers read them.
 */
package com.ralredor.tvcore.util;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 获取networkspeed
 */
public class NetSpeedMonitor {
    private static Context appContext;

    private static Timer timer = null;
    private static int maxRetries = 4;
    private static int failCount = 1;
    private static long lastRxKb = 0;
    private static long lastSampleTime = 0;
    /**
     * Starts at 1, so text read before the first sample is "1Kb/s".
     */
    private static long speedKbps = 1;

    private static TimerTask speedTask;

    public static String getSpeedText() {
        String speedInfo = "";
        // Values are kilobytes per second and integer division applies above 1024, so 2560 shows
        // as "2Mb/s" while exactly 1024 stays "1024Kb/s".
        if (speedKbps > 1024)
            speedInfo = (speedKbps / 1024) + "Mb/s";
        else
            speedInfo = speedKbps + "Kb/s";
        return speedInfo;
    }

    public static void start(Context context) {
        appContext = context;
        // A call while the timer is running only replaces appContext. The baseline taken here
        // makes the first rate cover the one-second initial delay.
        if (timer == null) {
            lastRxKb = getRxKb();
            lastSampleTime = System.currentTimeMillis();
            timer = new Timer();
            // TimerTask只能调度一次，每次启动新建一个
            speedTask = new TimerTask() {
                @Override
                public void run() {
                    updateSpeed();
                }
            };
            timer.schedule(speedTask, 1000, 2000);
        }
    }

    private static long getRxKb() {
        long rx = TrafficStats.getUidRxBytes(appContext.getApplicationInfo().uid);
        // The per-UID counter serves only as a probe: -1 (unsupported) gives 0, otherwise the
        // device-wide received total in KB is returned.
        if (rx == -1)
            rx = 0;
        else
            rx = TrafficStats.getTotalRxBytes() / 1024;
        return rx;
    }

    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void updateSpeed() {
        try {
            long nowRxKb = getRxKb();
            long nowSampleTime = System.currentTimeMillis();
            // Kilobytes over milliseconds times 1000 gives KB/s, e.g. 4000 KB in 2000 ms yields
            // 2000; equal timestamps throw ArithmeticException into the catch.
            speedKbps = 1000 * (nowRxKb - lastRxKb) / (nowSampleTime - lastSampleTime);
            lastSampleTime = nowSampleTime;
            lastRxKb = nowRxKb;
        } catch (Exception ex) {
            Log.e("NetWorkSpeedUtils:", "", ex);
            // failCount starts at 1 and is never reset, so the third failure overall reaches
            // maxRetries 4 and stops sampling.
            failCount += 1;
            if (failCount >= maxRetries) {
                stop();
            }
        }
    }
}
