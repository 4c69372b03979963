/*
 * Wraps one LiveVideoView behind a small playback API and re-exposes its player events as four
 * optional callbacks. setup must run first, because it builds the view with the application
 * context and binds the listeners, and every method except setMediaCodec uses the view without a
 * null check. The player type remembered here lets play switch the underlying player only when the
 * requested type differs. Playback starts by itself once prepared, and an error releases the view
 * before the caller's error callback runs.
 */
package com.ralredor.player;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LivePlayer {
    private Context appContext;
    private LiveVideoView videoView;

    private InfoCallback infoCallback;
    private PreparedCallback preparedCallback;
    private CompletionCallback completionCallback;
    private ErrorCallback errorCallback;

    /**
     * The player type last given to setup or to the three-argument play; play compares against it.
     */
    private int playerType;
    /**
     * The codec type last given to setup or applyMediaCodec.
     */
    private int mediaCodecType;

    public void setup(Context context, int playerType, int mediaCodecType) {
        this.appContext = context.getApplicationContext();
        createVideoView(playerType, mediaCodecType);
    }

    public void setInfoCallback(InfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    public void setPreparedCallback(PreparedCallback preparedCallback) {
        this.preparedCallback = preparedCallback;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Unlike applyMediaCodec, this is null-safe, calls setMediacodec rather than changeMediaCodec,
     * and leaves mediaCodecType unchanged.
     */
    public void setMediaCodec(int mediaCodec) {
        if (videoView != null) {
            videoView.setMediacodec(mediaCodec);
        }
    }

    public void play(String url, Map<String, String> headers, int playerType) {
        // For example, after setup with type 1, play with type 2 calls switchPlayer(1, 2) and
        // stores 2; a later play with type 2 skips the switch.
        if (this.playerType != playerType) {
            videoView.switchPlayer(1, playerType);
        }
        this.playerType = playerType;
        videoView.openUri(Uri.parse(url), headers, playerType);
    }

    /**
     * This overload neither switches players nor changes playerType.
     */
    public void play(String url, Map<String, String> headers) {
        videoView.openUri(Uri.parse(url), headers);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.release();
    }

    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    public void applyMediaCodec(int mediaCodec) {
        videoView.changeMediaCodec(mediaCodec);
        this.mediaCodecType = mediaCodec;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Returns the single view created by setup, for embedding in a layout; it is null before
     * setup.
     */
    public View getView() {
        return videoView;
    }

    private void createVideoView(int playerType, int mediaCodecType) {
        videoView = new LiveVideoView(appContext);
        videoView.init(appContext, playerType, mediaCodecType);
        bindListeners();
        this.mediaCodecType = mediaCodecType;
        this.playerType = playerType;
    }

    private void bindListeners() {
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if (completionCallback != null) {
                    completionCallback.onCompletion(iMediaPlayer);
                }
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Playback starts before the prepared callback runs, so callers do not need to
                // call start themselves.
                videoView.start();
                if (preparedCallback != null) {
                    preparedCallback.onPrepared(iMediaPlayer);
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The callback's return value is passed back to the player; with no callback the
                // event is reported as unhandled.
                if (infoCallback != null) {
                    return infoCallback.onInfo(iMediaPlayer, what, extra);
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The view is released before the error callback, so the callback sees an
                // already-released player.
                videoView.release();
                if (errorCallback != null) {
                    return errorCallback.onError(iMediaPlayer, what, extra);
                }
                return false;
            }
        });
    }

    public interface InfoCallback {
        boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    public interface PreparedCallback {
        void onPrepared(IMediaPlayer mp);
    }

    public interface CompletionCallback {
        void onCompletion(IMediaPlayer mp);
    }

    public interface ErrorCallback {
        boolean onError(IMediaPlayer iMediaPlayer, int what, int extra);
    }

}
