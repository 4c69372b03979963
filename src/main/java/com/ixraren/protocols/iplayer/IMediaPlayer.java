package com.ixraren.protocols.iplayer;

import java.io.IOException;

/**
 * 系统播放器的适配接口
 *
 * @param <T> 数据源类型
 * @param <S> 显示目标类型 (Surface或SurfaceHolder)
 */
public interface IMediaPlayer<T, S> {

    int getCurrentPosition();

    int getDuration();

    boolean isLoop();

    void pause();

    void prepare() throws IOException;

    void prepareAsync();

    void reset();

    void release();

    void seekTo(int time);

    void setLooping(boolean looping);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setVideoScaleMode(int scalingMode);

    void setvolume(float gainVolume);

    void start();

    void stop();

    void setDataSource(T path) throws IOException;

    void setDisplay(S display);

    void setPlaybackParam(float speed);

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }
}
