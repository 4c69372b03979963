/*
 * Wraps one LivePlayer whose view it places in a given container, and forwards the player's
 * prepared, info, error and completion events to PluginManager. Most playback calls pass straight
 * to the player; start, pause, stop and seekTo swallow every exception, and setVideoPathWithPlayer
 * logs it. Volume is changed through AudioManager, or through adb key events on some products or
 * when AudioManager throws. Brightness is written to system settings and applied to the activity
 * window, and the last value read back is kept in a static field. A stored scale mode is applied
 * again each time the player is prepared.
 */
package com.ralredor.tvcore.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask;
import com.ralredor.player.LivePlayer;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.util.ProductUtils;
import com.ralredor.tvcore.util.ShellExecutor;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayController {
    /**
     * Static, so it is shared by all instances; each constructor resets it to 0 and only
     * adjustBrightness updates it.
     */
    private static int brightness;
    private AudioManager audioManager;
    private LivePlayer mediaPlayer;
    // 2 = hardware player, 1 = software player
    private int playerType;
    /**
     * Stays null until set; while null, applyScaleMode does nothing on prepare.
     */
    private ScaleMode scaleMode;

    /**
     * Runs each time the player finishes preparing a stream.
     */
    class PreparedListener implements LivePlayer.PreparedCallback {
        PreparedListener() {
        }

        @Override
        public void onPrepared(IMediaPlayer player) {
            // Applies the mode set through setScaleMode or setScaleModeCode, if any.
            PlayController.this.applyScaleMode();
            PluginManager.onPrepared();
        }
    }

    class InfoListener implements LivePlayer.InfoCallback {
        InfoListener() {
        }

        @Override
        public boolean onInfo(IMediaPlayer player, int what, int extra) {
            Logger.info("PlayController", "Media player onInfo(" + what + ", " + extra + ")");
            // Every info and error code is passed through to PluginManager, which decides how
            // playback reacts.
            PluginManager.handleInfo(what, extra);
            return false;
        }
    }

    class ErrorListener implements LivePlayer.ErrorCallback {
        ErrorListener() {
        }

        @Override
        public boolean onError(IMediaPlayer player, int what, int extra) {
            Logger.info("PlayController", "Media player onError(" + what + ", " + extra + ")");
            PluginManager.handleError(what, extra);
            return false;
        }
    }

    class CompletionListener implements LivePlayer.CompletionCallback {
        CompletionListener() {
        }

        @Override
        public void onCompletion(IMediaPlayer player) {
            Logger.info("PlayController", "Media player onCompletion");
            PluginManager.onCompletion();
        }
    }

    // Sends a key event through a local adb connection when the volume cannot be set directly
    private static class AdbKeyEventTask extends BackgroundTask {
        private WeakReference<Activity> activityRef;

        AdbKeyEventTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Connects adb to the local device, then injects the key code; only codes[0] is used, and
         * success means the shell reported no error text.
         */
        protected Boolean sendKeyEvent(Integer... codes) {
            ShellExecutor.ShellResult connectRun = ShellExecutor.exec(new String[]{"adb connect 127.0.0.1", "adb -s 127.0.0.1:5555 shell input keyevent " + codes[0]}, false);
            return Boolean.valueOf(TextUtils.isEmpty(connectRun.error));
        }

        protected void showResult(Boolean aBoolean) {
            // The toast is shown only after a failure, and only if the activity has not been
            // collected.
            if (aBoolean != null && !aBoolean.booleanValue() && this.activityRef.get() != null) {
                Toast.makeText(this.activityRef.get(), R.string.toast_use_telecontroller, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] values) {
            return sendKeyEvent((Integer[]) values);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Boolean) o);
        }
    }

    /**
     * The player is set up with type 2 (hardware), the shared brightness is reset, and then the
     * view is attached and the listeners are registered.
     */
    public PlayController(Context context, ViewGroup videoContainer) {
        this.playerType = 2;
        // "audio" is the AudioManager system service name.
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.mediaPlayer = new LivePlayer();
        this.mediaPlayer.setup(context, this.playerType, 0);
        brightness = 0;
        attachPlayerView(videoContainer);
        registerPlayerListeners();
    }

    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    /**
     * Uses the current playerType, so useHardPlayer and useSoftPlayer take effect on the next path
     * set, not on the stream already playing.
     */
    public void setVideoPath(String url, Map<String, String> headers) {
        setVideoPathWithPlayer(url, headers, this.playerType);
    }

    public void setVideoPathWithPlayer(String url, Map<String, String> headers, int playerType) {
        // A null or empty url is ignored without any log.
        if (!TextUtils.isEmpty(url)) {
            try {
                this.mediaPlayer.play(url, headers, playerType);
            } catch (Exception e) {
                Logger.errorWithThrowable("PlayController", "", e);
            }
        }
    }

    public void start() {
        try {
            this.mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            this.mediaPlayer.pause();
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            this.mediaPlayer.stop();
        } catch (Exception e) {
        }
    }

    public void seekTo(int pos) {
        try {
            this.mediaPlayer.seekTo(pos);
        } catch (Exception e) {
        }
    }

    /**
     * Passed straight to the player, unlike the scale mode, which is stored and applied again on
     * prepare.
     */
    public void setMediaCodec(int mediaCodec) {
        this.mediaPlayer.setMediaCodec(mediaCodec);
    }

    /**
     * Changes only the field; no player is rebuilt here.
     */
    public void useHardPlayer() {
        this.playerType = 2;
    }

    public void useSoftPlayer() {
        this.playerType = 1;
    }

    public ScaleMode getScaleMode() {
        return this.scaleMode;
    }

    /**
     * Stored only, to be applied at the next prepare; an unknown code maps to
     * INTELLIGENT_MATCH_PARENT.
     */
    public void setScaleModeCode(int code) {
        this.scaleMode = ScaleMode.fromValue(code);
    }

    /**
     * Applied to the player at once and also stored, so later prepares apply it again.
     */
    public void setScaleMode(ScaleMode scaleMode) {
        this.mediaPlayer.applyMediaCodec(toScaleValue(scaleMode));
        this.scaleMode = scaleMode;
    }

    public void volumeDown(Activity activity) {
        // 25 and 24 are the Android volume-down and volume-up key codes, used both for the
        // AudioManager branch and for adb injection.
        adjustVolume(activity, 25);
    }

    public void volumeUp(Activity activity) {
        adjustVolume(activity, 24);
    }

    public void setBrightnessStep(Activity activity, int step) {
        adjustBrightness(activity, step);
    }

    /**
     * Behaves the same as setBrightnessStep.
     */
    public void setBrightnessStepAlt(Activity activity, int step) {
        adjustBrightness(activity, step);
    }

    public int getVolumePercent() {
        // E.g. volume 7 of 15 gives 700 / 15 = 46.
        return (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Integer math on the 0 to 255 range, for example 128 gives 12800 / 255 = 50.
     */
    public int getBrightnessPercent() {
        return (brightness * 100) / 255;
    }

    private void adjustVolume(Activity activity, int direction) {
        // The listed products always use adb key injection; all others try AudioManager first.
        if (ProductUtils.isS40() || ProductUtils.isS50() || ProductUtils.isX60() || ProductUtils.isU4()) {
            new AdbKeyEventTask(activity).execute(new Integer[]{direction});
        } else {
            try {
                // A direction other than 24 or 25 changes nothing.
                if (direction == 24) {
                    this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else if (direction == 25) {
                    this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            } catch (Exception e) {
                // If AudioManager throws, the same adb key injection is used as a fallback.
                new AdbKeyEventTask(activity).execute(new Integer[]{direction});
            }
        }
    }

    private void adjustBrightness(Activity activity, int step) {
        Context context = activity.getApplicationContext();
        // Below API 23 no write permission is needed; on later versions Settings.System.canWrite
        // must allow it.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(activity.getApplicationContext())) {
            // A missing setting reads as -1 before the step is added; the result is clamped to
            // 0..255, for example 250 + 10 = 260 becomes 255.
            int brightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1) + step;
            if (brightness <= 0) {
                brightness = 0;
            } else if (brightness >= 255) {
                brightness = 255;
            }
            Settings.System.putInt(context.getContentResolver(), "screen_brightness", brightness);
            // Reads back the value actually stored, which is what the static field and the window
            // use.
            int realBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1);
            PlayController.brightness = realBrightness;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // If the stored value reads back out of range, the window is left as it is, but the
            // static field has already been updated.
            if (realBrightness < 0 || realBrightness > 255) {
                return;
            }
            // Window brightness is a 0 to 1 fraction, for example 255 gives 1.0.
            params.screenBrightness = ((float) realBrightness) / 255.0f;
            activity.getWindow().setAttributes(params);
            return;
        }
        // Writing system settings needs the user's permission first
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.w("PlayController", "", e);
        }
    }

    /**
     * Each listener is an inner class, so events reach this controller's state and PluginManager.
     */
    private void registerPlayerListeners() {
        this.mediaPlayer.setPreparedCallback(new PreparedListener());
        this.mediaPlayer.setInfoCallback(new InfoListener());
        this.mediaPlayer.setErrorCallback(new ErrorListener());
        this.mediaPlayer.setCompletionCallback(new CompletionListener());
    }

    /**
     * Uses the same enum-to-int mapping as toScaleValue: 0, 1 and 2.
     */
    private void applyScaleMode() {
        if (this.scaleMode == null) {
            return;
        }
        switch (this.scaleMode) {
            case INTELLIGENT_MATCH_PARENT:
                this.mediaPlayer.applyMediaCodec(0);
                return;
            case MATCH_PARENT:
                this.mediaPlayer.applyMediaCodec(1);
                return;
            case WRAP_CONTENT:
                this.mediaPlayer.applyMediaCodec(2);
                return;
            default:
                return;
        }
    }

    /**
     * Any other mode, INTELLIGENT_MATCH_PARENT included, maps to 0.
     */
    private int toScaleValue(ScaleMode scaleMode) {
        switch (scaleMode) {
            case MATCH_PARENT:
                return 1;
            case WRAP_CONTENT:
                return 2;
            default:
                return 0;
        }
    }

    private void attachPlayerView(ViewGroup videoContainer) {
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            // Existing children are removed first so only the player view remains.
            videoContainer.addView(this.mediaPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keep-screen-on is set even when no container was given.
        this.mediaPlayer.getView().setKeepScreenOn(true);
    }
}
