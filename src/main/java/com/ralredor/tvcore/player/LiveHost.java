/*
 * Forwards playback commands to a PlayController and live-channel events to a LiveController, both
 * held in static fields. setPlayControl and setLiveControl must be called before the matching
 * forwarding methods, or the null field throws NullPointerException. initSce separately starts the
 * SceManager service and publishes its port and status to PluginManager once it reports ready.
 */
package com.ralredor.tvcore.player;

import android.content.Context;

import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.util.AppInfoHolder;
import com.ralredor.tvcore.util.SystemInfo;
import com.lansario.scloud.SceManager;
import com.lansario.scloud.callback.SceReadyListener;

import java.util.Map;

public class LiveHost {
    private static LiveController liveControl;
    private static PlayController playController;

    /**
     * The ready listener and the debug settings are applied before init, so both are in place when
     * init runs.
     */
    public static void initSce(Context context) {
        SceManager.getInstance().setReadyListener(new SceReadyListener() {
            @Override
            public void onReady() {
                // The port is published as a string for plugins to read, alongside a success flag.
                PluginManager.addParams("sceServicePort", "" + SceManager.getInstance().getServicePort());
                PluginManager.addParams("sceInitStatus", "success");
            }
        });
        // Debug builds talk to the test host
        if (SystemInfo.isDebugMode()) {
            SceManager.setDebuggable(true);
            SceManager.setHost("test.tvservice.example");
        }
        // The app parameters combine the app id, the device uuid held by RiskUserManager and the
        // market channel name.
        String sceParam = SceManager.buildAppParams(AppInfoHolder.getAppId(), RiskUserManager.getInstance(context).getUuid(), AppInfoHolder.getMarketChannelName());
        SceManager.getInstance().init(context, sceParam);
    }

    public static void setPlayControl(PlayController playControl) {
        playController = playControl;
    }

    public static void setLiveControl(LiveController liveControl) {
        LiveHost.liveControl = liveControl;
    }

    public static void setMediaCodec(int mediaCodec) {
        playController.setMediaCodec(mediaCodec);
    }

    public static void setVideoPath(String url, Map<String, String> headers, int player) {
        playController.setVideoPathWithPlayer(url, headers, player);
    }

    public static void setVideoPath(String url, Map<String, String> headers) {
        playController.setVideoPath(url, headers);
    }

    public static void start() {
        playController.start();
    }

    public static void pause() {
        playController.pause();
    }

    public static void seekTo(int offset) {
        playController.seekTo(offset);
    }

    public static void useHardPlayer() {
        playController.useHardPlayer();
    }

    public static void useSoftPlayer() {
        playController.useSoftPlayer();
    }

    /**
     * Stopping playback releases the live controller, not the play controller.
     */
    public static void stopPlayback() {
        liveControl.release();
    }

    public static void onPlay() {
        liveControl.onPlaying();
    }

    public static void onBufferStart() {
        liveControl.onBufferStart();
    }

    public static void onBufferEnd() {
        liveControl.onBufferEnd();
    }

    public static void nextChannel() {
        liveControl.playNext();
    }

    public static void onStreamInvalid() {
        liveControl.onStreamInvalid();
    }

    public static void onStreamLimited() {
        liveControl.onStreamLimited();
    }

    /**
     * When streams cannot be obtained, playback falls back to the previous channel.
     */
    public static void onObtainStreamsFail() {
        liveControl.returnToLastChannel();
    }

    /**
     * The stream index is passed through unchanged to the live controller's display update.
     */
    public static void onNegativeChangeStream(int index) {
        liveControl.notifyDisplayChange(index);
    }

    /**
     * A failed time-shift play refreshes the current live channel.
     */
    public static void onPlayTimeShiftFail() {
        liveControl.refresh();
    }

    public static void onPlayDefaultStreams(Map<String, String> banner) {
        liveControl.showAdImage(banner);
    }
}
