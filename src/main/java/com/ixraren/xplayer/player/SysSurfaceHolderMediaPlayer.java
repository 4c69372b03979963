/*
 * Adapts android.media.MediaPlayer to IMediaPlayer, with a SurfaceHolder as the display target. It
 * forwards calls and wraps listeners the same way as the Surface adapter. It is more tolerant of
 * wrong-state calls: the position read returns 0 when mediaPlayer is null, pause, stop and reset
 * log and swallow IllegalStateException, and release swallows any Exception. Listeners receive
 * this wrapper rather than the raw MediaPlayer, and errors pass the same device filter before
 * reaching them.
 */
package com.ixraren.xplayer.player;

import android.media.MediaPlayer;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.view.SurfaceHolder;

import com.ixraren.protocols.iplayer.IMediaPlayer;
import com.ixraren.protocols.utils.LogUtils;

import java.io.IOException;

public class SysSurfaceHolderMediaPlayer implements IMediaPlayer<String, SurfaceHolder> {
    public static final String TAG = "MP--";

    public MediaPlayer mediaPlayer;

    public SysSurfaceHolderMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }


    public int getCurrentPosition() {

        // The constructor always assigns the field, so null appears only if a caller clears this
        // public field; 0 is returned then.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        int duration = 0;
        try {
            // If the call is invalid in the current state, duration stays at its initial 0 and
            // nothing is logged.
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException i) {

        }
        return duration;
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public boolean isLoop() {
        return mediaPlayer.isLooping();
    }

    public void pause() {
        try {
            // Pause is only valid while started or paused. From other states the exception is
            // logged here and does not reach the caller.
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer pause fail because " + e);
        }

    }

    public void prepare() throws IOException {
        // Resets both channels to full gain before preparing, which overwrites any gain set
        // earlier by setvolume.
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.prepare();

    }

    public void prepareAsync() {
        mediaPlayer.setVolume(1.0f, 1.0f);
        // Returns at once; readiness is reported through the listener given to
        // setOnPreparedListener.
        mediaPlayer.prepareAsync();

    }

    public void reset() {
        try {
            // A reset in a wrong state is logged and swallowed, so teardown code can call it
            // without checking the state first.
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer reset fail because " + e);
        }

    }

    public void release() {
        try {
            // Catches Exception rather than only IllegalStateException, so any runtime failure
            // from release is logged instead of thrown.
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer release fail because " + e);
        }

    }

    public void seekTo(int time) {
        mediaPlayer.seekTo(time);

    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The platform MediaPlayer argument is dropped and percent is forwarded unchanged.
                listener.onBufferingUpdate(SysSurfaceHolderMediaPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(SysSurfaceHolderMediaPlayer.this);
            }
        });

    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors the device filter rejects never reach the listener.
                if (isMediaPlayerErrorNeed(what)) {
                    listener.onError(SysSurfaceHolderMediaPlayer.this, what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also fire the
                // completion callback.
                return true;
            }
        });

    }

    /**
     * Whether the error needs processing; error 1 on one Skyworth device model is ignored.
     **/
    public static boolean isMediaPlayerErrorNeed(int what) {
        LogUtils.i("SysSurfaceHolderMediaPlayer", "[isMediaPlayerErrorNeed][error what: " + what +
                "][device: " + Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + "]");
        // Only the unknown-error code on hardware matching all three Build checks returns false;
        // every other case returns true.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                && "Skyworth".equals(Build.MANUFACTURER)
                && Build.DEVICE.startsWith("Hi3751")
                && Build.MODEL.startsWith("8H20_F5")
        ) {
            return false;
        }
        return true;
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(SysSurfaceHolderMediaPlayer.this, what, extra);

                // Always reports the info as handled, whatever the listener does; the Surface
                // adapter returns false here instead.
                return true;
            }
        });

    }

    public void setOnPreparedListener(final OnPreparedListener listener) {

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(SysSurfaceHolderMediaPlayer.this);

            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(SysSurfaceHolderMediaPlayer.this);
            }
        });

    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(SysSurfaceHolderMediaPlayer.this, width, height);
            }
        });

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The screen-on flag acts through the SurfaceHolder given to setDisplay.
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setVideoScaleMode(int scalingMode) {
        mediaPlayer.setVideoScalingMode(scalingMode);
    }

    @Override
    public void setvolume(float gainVolume) {
        // The same gain goes to the left and right channels.
        mediaPlayer.setVolume(gainVolume, gainVolume);
    }

    public void start() {
        mediaPlayer.start();

    }

    public void stop() {
        try {
            // Stop from a state where it is invalid, such as idle, is logged and swallowed instead
            // of thrown.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer stop fail because " + e);
        }

    }

    @Override
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);

    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Binds the holder's surface for video output; passing null leaves only audio playing.
        mediaPlayer.setDisplay(holder);

    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setPlaybackParam(float speed) {
    }
}
