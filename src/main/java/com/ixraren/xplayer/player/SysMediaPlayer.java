/*
 * Adapts android.media.MediaPlayer to IMediaPlayer, with a Surface as the video target. Each
 * instance creates one MediaPlayer and forwards every call to it, so the platform state order
 * applies: set a data source, then prepare or prepareAsync, then start, pause, seek or stop, and
 * finally reset or release. Each setOn...Listener wraps the platform callback and passes this
 * wrapper to the listener instead of the raw MediaPlayer. Errors pass a device filter before they
 * reach the error listener.
 */
package com.ixraren.xplayer.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.view.Surface;

import com.ixraren.protocols.iplayer.IMediaPlayer;
import com.ixraren.protocols.utils.LogUtils;

import java.io.IOException;

public class SysMediaPlayer implements IMediaPlayer<String, Surface> {
    public static final String TAG = "MP--";

    /**
     * Public, so other code can call the platform player directly. After release it is no longer
     * usable, and calls through it then fail.
     */
    public MediaPlayer mediaPlayer;

    public SysMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        int duration;
        try {
            // getDuration throws IllegalStateException in states where it is not valid, such as
            // idle; this method then returns 0.
            duration = mediaPlayer.getDuration();
            LogUtils.i(TAG, "SysMediaPlayer getDuration " + duration);
        } catch (IllegalStateException i) {
            duration = 0;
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
        mediaPlayer.pause();
    }

    public void prepare()throws IOException {
        // Resets both channels to full gain before preparing, which overwrites any earlier
        // setvolume. Call setvolume after prepare to change the level.
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.prepare();
    }

    public void prepareAsync() {
        mediaPlayer.setVolume(1.0f, 1.0f);
        // Returns at once; readiness is reported later through the listener given to
        // setOnPreparedListener.
        mediaPlayer.prepareAsync();
    }

    public void reset() {
        try {
            // A reset in a wrong state is logged and swallowed, so callers can reset without
            // checking the player state first.
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer reset fail because " + e);
        }
    }

    public void release() {
        try {
            mediaPlayer.release();

        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "SysSurfaceHolderMediaPlayer release fail because " + e);
        }
    }

    public void seekTo(int time) {
        mediaPlayer.seekTo(time);
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // The platform MediaPlayer argument is dropped and percent is forwarded unchanged.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(SysMediaPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(SysMediaPlayer.this);
            }
        });
    }


    public void setOnErrorListener(final OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors the filter rejects are dropped without notifying the listener.
                if (isMediaPlayerErrorNeed(what)) {
                    listener.onError(SysMediaPlayer.this, what, extra);
                }
                // Returning true tells MediaPlayer the error was handled, so it does not also fire
                // the completion callback, even for a filtered error.
                return true;
            }
        });
    }

    /** Whether the error needs processing; error 1 on one Skyworth device model is ignored. **/
    public static boolean isMediaPlayerErrorNeed(int what) {
        LogUtils.i("SysMediaPlayer", "[isMediaPlayerErrorNeed][error what: " + what +
                "][device: " + Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + "]");
        // Suppresses only the unknown-error code, and only when the manufacturer, device prefix
        // and model prefix all match. Any other code, or the same code on other hardware, returns
        // true.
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
                listener.onInfo(SysMediaPlayer.this, what, extra);
                // False is returned to MediaPlayer whatever the listener does, reporting the info
                // as not handled.
                return false;
            }
        });
    }


    public void setOnPreparedListener(final OnPreparedListener listener) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(SysMediaPlayer.this);
            }
        });
    }


    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                LogUtils.i("SysMediaPlayer","onSeekComplete");
                listener.onSeekComplete(SysMediaPlayer.this);
            }
        });
    }


    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(SysMediaPlayer.this, width, height);
            }
        });
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setVideoScaleMode(int scalingMode) {
        // scalingMode is passed straight to the platform, which needs API 16 for this call.
        mediaPlayer.setVideoScalingMode(scalingMode);
    }

    public void setvolume(float gainVolume) {
        // The same gain goes to the left and right channels.
        mediaPlayer.setVolume(gainVolume, gainVolume);
    }

    public void start() {
        mediaPlayer.start();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * MediaPlayer setDataSource with uri(String)
     */
    public void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    public void setDisplay(Surface holder) {
        // Uses setSurface, so video is drawn into the given Surface; passing null leaves only
        // audio playing.
        mediaPlayer.setSurface(holder);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setPlaybackParam(float speed) {
        // Reads the current params and changes only the speed, so other fields such as pitch keep
        // their values.
        PlaybackParams p = mediaPlayer.getPlaybackParams();
        p.setSpeed(speed);
        mediaPlayer.setPlaybackParams(p);
    }
}
