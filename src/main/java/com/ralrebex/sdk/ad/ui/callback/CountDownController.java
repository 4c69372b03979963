/*
 * Drives a once-per-second countdown for an AdViewBinder host. start records the start time and
 * posts tickTask through MainThreadExecutor. Each tick calls refreshTime to recompute playTime,
 * then either reschedules itself one second later and reports onCountDown, or reports
 * onCountDownFinished and removes itself. stop clears the host and drops any pending tick.
 * Subclasses change where progress comes from by overriding refreshTime.
 */
package com.ralrebex.sdk.ad.ui.callback;

import android.os.SystemClock;
import android.widget.VideoView;

import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.log.MainThreadExecutor;
import com.ralrebex.sdk.ad.ui.binder.AdViewBinder;

/**
 * Count down controller <br/>
 */
public class CountDownController {

    public static final String TAG = CountDownController.class.getSimpleName();
    public static final int TICK_INTERVAL_MS = 1000;
    protected AdViewBinder host;
    /**
     * Both are in whole seconds, so tickTask can compare them directly.
     */
    protected int totalTime;
    protected int playTime;
    private long startTime;
    private Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            refreshTime();
            // With totalTime 5, the first tick runs at once with playTime 0, ticks report 0
            // through 4, and the tick near 5000 ms finishes the countdown.
            if (playTime < totalTime) {
                MainThreadExecutor.getInstance().postDelayed(tickTask, TICK_INTERVAL_MS);
                LogUtil.debug(TAG, "totalTime = " + totalTime + ", playTime = " + playTime);
                host.onCountDown(totalTime, playTime);
            } else {
                host.onCountDownFinished();
                MainThreadExecutor.getInstance().removeCallbacks(tickTask);
            }
        }
    };

    public void start(AdViewBinder host, int totalTime) {
        LogUtil.debug(TAG, "start countdown, total time is " + totalTime);
        // A zero or negative total returns before host is set or anything is posted, so no
        // callback fires at all.
        if (totalTime <= 0) {
            LogUtil.debug(TAG, "start countdown, total time is 0");
            return;
        }

        this.host = host;
        this.totalTime = totalTime;
        playTime = 0;
        startTime = SystemClock.elapsedRealtime();
        MainThreadExecutor.getInstance().post(tickTask);
    }

    public void stop() {
        host = null;
        MainThreadExecutor.getInstance().removeCallbacks(tickTask);
    }

    protected void refreshTime() {
        long interval = SystemClock.elapsedRealtime() - startTime;
        // Rounds elapsed milliseconds to the nearest second: 2600 ms gives 2.6, which rounds to 3.
        playTime = Math.round(interval / (float) TICK_INTERVAL_MS);
        LogUtil.debug(TAG, "refreshTime, playTime = " + playTime);
    }

    protected void refreshFromVideo(VideoView videoView) {
        // Recomputes both values from the video in seconds; for example, a 15400 ms duration gives
        // totalTime 15.
        totalTime = Math.round(videoView.getDuration() / (float) TICK_INTERVAL_MS);
        playTime = Math.round(videoView.getCurrentPosition() / (float) TICK_INTERVAL_MS);
        LogUtil.debug(TAG, "refreshTimeByVideo, totalTime = " + totalTime + ", playTime = " + playTime);
    }
}
