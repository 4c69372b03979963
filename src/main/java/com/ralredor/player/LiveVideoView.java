package com.ralredor.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixraren.protocols.databean.BaseStatusListener;
import com.ixraren.protocols.databean.MediaPlayInfo;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ixraren.xplayer.player.SystemPlayerImp;
import com.ixraren.xplayer.player.XPlayerImp;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The view LivePlayer wraps. It plays through the player SDK's engines on a RatioSurfaceView:
 * player type 2 (hardware) is SystemPlayerImp on android.media.MediaPlayer, player type 1
 * (software) is XPlayerImp. The engines' status and event callbacks are handed on to the
 * IMediaPlayer listeners on the main thread.
 */
public class LiveVideoView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RatioSurfaceView renderView;
    private IPlayer<MediaPlayInfo> player;
    // 2 = hardware player, 1 = software player
    private int playerType;
    // Both engines decode through MediaCodec, so the value is only kept.
    private int mediaCodec;
    // A play asked for before the surface exists waits here for surfaceCreated, because both
    // engines wait for the surface on the calling thread.
    private MediaPlayInfo pendingInfo;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    private final BaseStatusListener statusListener = new BaseStatusListener() {
        @Override
        public void onStatus(final int status, final MediaPlayInfo info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == 4 && onPreparedListener != null) {
                        onPreparedListener.onPrepared(null);
                    } else if (status == 2 && onErrorListener != null) {
                        onErrorListener.onError(null, info.what, info.extra);
                    } else if (status == 8 && onCompletionListener != null) {
                        onCompletionListener.onCompletion(null);
                    }
                }
            });
        }

        @Override
        public void onEvent(final int event, final MediaPlayInfo info) {
            // Events 0 (first frame), 4 and 5 (buffering start and end) carry the MediaPlayer info
            // codes; the others have no counterpart.
            final int what;
            if (event == 0) {
                what = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
            } else if (event == 4) {
                what = MediaPlayer.MEDIA_INFO_BUFFERING_START;
            } else if (event == 5) {
                what = MediaPlayer.MEDIA_INFO_BUFFERING_END;
            } else {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(null, what, info.extra);
                    }
                }
            });
        }
    };

    public LiveVideoView(Context context) {
        super(context);
    }

    public void init(Context context, int playerType, int mediaCodec) {
        this.mediaCodec = mediaCodec;
        renderView = new RatioSurfaceView(context);
        renderView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Posted, so the render has taken the surface before the engine asks for it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingInfo != null) {
                            MediaPlayInfo info = pendingInfo;
                            pendingInfo = null;
                            player.play(info, null);
                        }
                    }
                });
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(renderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        switchPlayer(1, playerType);
    }

    public void setMediacodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    /**
     * Takes the scale code from PlayController: 1 (match parent) stretches the video over the
     * whole view; 0 (intelligent) and 2 (wrap content) size the surface to the video's aspect
     * ratio, which is all the render can do.
     */
    public void changeMediaCodec(int scale) {
        renderView.setResizeMode(scale == 1 ? IResizeModeView.ResizeMode.RESIZE_MODE_FULL_FILL
                : IResizeModeView.ResizeMode.RESIZE_MODE_FIT);
    }

    /**
     * The render is always the surface view (1); the engine is chosen by playerType. The old
     * engine is released first and its callbacks are dropped.
     */
    public void switchPlayer(int render, int playerType) {
        if (player != null) {
            player.setListener(null);
            player.remove(IPlayer.StopType.CHANGE_ENGINE);
        }
        this.playerType = playerType;
        player = playerType == 2 ? new SystemPlayerImp() : new XPlayerImp();
        player.bindSurfaceView(renderView);
        player.setListener(statusListener);
    }

    public void openUri(Uri uri, Map<String, String> headers, int playerType) {
        if (this.playerType != playerType) {
            switchPlayer(1, playerType);
        }
        openUri(uri, headers);
    }

    /**
     * The engines take the URL only; headers are not passed on.
     */
    public void openUri(Uri uri, Map<String, String> headers) {
        MediaPlayInfo info = new MediaPlayInfo();
        info.url = uri.toString();
        info.sourceUrl = info.url;
        // Without play-API data (playObj) only the engines' VOD timing applies.
        info.mediaType = MediaType.VOD;
        if (renderView.getSurfaceTarget() == null) {
            pendingInfo = info;
        } else {
            pendingInfo = null;
            player.play(info, null);
        }
    }

    public void start() {
        // The engines start by themselves once prepared; this resumes a paused one.
        player.resume();
    }

    public void pause() {
        player.pause();
    }

    public void release() {
        pendingInfo = null;
        player.remove(IPlayer.StopType.ON_STOP);
    }

    /**
     * The position is in milliseconds; the engines seek in seconds.
     */
    public void seekTo(int pos) {
        player.seekTo(pos / 1000, -1);
    }

    public boolean isPlaying() {
        return player.mStatus == 5;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }
}
