/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, 2.9-era API as the SDK player calls
 * it): no renderers or extractors here. The plain player: it takes any media source, prints its
 * URL as the host prints a MediaPlayer's ("player: <url>"), and reports it ready to its listeners
 * on the creating thread's looper, playing once play-when-ready is set; nothing is decoded, so
 * positions stay at zero. Stop and release drop what is still to be reported.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void addAnalyticsListener(EventLogger listener) {
    }

    public void prepare(MediaSource mediaSource) {
        System.out.println("player: " + mediaSource);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY);
                }
            }
        });
    }

    public void setVolume(float volume) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setVideoScalingMode(int videoScalingMode) {
    }

    public void setSeekParameters(SeekParameters seekParameters) {
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
    }

    public void seekTo(long positionMs) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getBufferedPosition() {
        return 0;
    }

    public long getTotalBufferedDuration() {
        return 0;
    }

    /**
     * Time of the first key frame of the fork the SDK was built on; -1 while none was decoded.
     */
    public long getFirstIDRTs() {
        return -1;
    }
}
