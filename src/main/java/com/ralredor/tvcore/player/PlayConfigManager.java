/*
 * Fetches the playback tuning config from the server once, when init is called, and caches each
 * field in the "PLAY_CONFIG" preferences. The HTTP response arrives in PlayConfigCallback, which
 * writes the values on a background task, parsing each one and logging any it cannot read. init
 * must run before any response can arrive, since it creates configStore and only then sends the
 * request. getShowHotDelay reads back one cached value and falls back to 15000 when init has not
 * run or the key was never stored.
 */
package com.ralredor.tvcore.player;

import android.content.Context;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.PrefsHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PlayConfigManager {
    /**
     * Eager singleton, created when the class loads; it is unusable for storage until init sets
     * configStore.
     */
    private static PlayConfigManager INSTANCE = new PlayConfigManager();
    private PrefsHelper configStore;
    private Context context;

    /**
     * Receives the result of requestConfig; any result that is null or not a PlayConfigResponse is
     * logged and otherwise ignored.
     */
    class PlayConfigCallback implements ResultCallback {
        PlayConfigCallback() {
        }

        @Override
        public void onSuccess(Object result) {
            Logger.info("PlayConfig", "result:" + result);
            if (result != null && (result instanceof PlayConfigResponse)) {
                final PlayConfigResponse playConfigResponse = (PlayConfigResponse) result;
                // The preference writes run off the callback thread, inside a background task.
                new BackgroundTask2() {
                    @Override
                    protected Object doInBackground() {
                        return storeConfig();
                    }

                    // Each value is stored on its own so one bad entry does not drop the rest
                    protected Void storeConfig() {
                        try {
                            // Server values arrive as strings; a null or non-numeric one throws
                            // NumberFormatException, so only that key is skipped and its previous
                            // stored value stays.
                            PlayConfigManager.this.configStore.putInt("loading_timeout", Integer.parseInt(playConfigResponse.getLoadingTimeout()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "LOADING_TIMEOUT error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("loading_repeat_times", Integer.parseInt(playConfigResponse.getLoadingRepeatTimes()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "LOADING_REPEAT_TIMES error");
                        }
                        try {
                            // The period arrives in minutes and is stored in milliseconds, for
                            // example "5" becomes 5 * 60 * 1000 = 300000.
                            PlayConfigManager.this.configStore.putLong("buffer_timeout_period", Long.parseLong(playConfigResponse.getBufferTimeoutPeriod()) * 60L * 1000L);
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_TIMEOUT_PERIOD error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("buffer_timeout", Integer.parseInt(playConfigResponse.getBufferTimeout()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_TIMEOUT error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("buffer_max_timeout", Integer.parseInt(playConfigResponse.getBufferMaxTimeout()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_MAX_TIMEOUT error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("buffer_times", Integer.parseInt(playConfigResponse.getBufferRepeatTimes()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_REPEAT_TIMES error");
                        }
                        try {
                            // Stored as received, with no unit conversion, unlike the two period
                            // values.
                            PlayConfigManager.this.configStore.putLong("play_show_loading_tip_delay", Long.parseLong(playConfigResponse.getShowLoadingTipDelay()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "PLAY_SHOW_LOADING_TIP_DELAY error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("streams_cycle_times", Integer.parseInt(playConfigResponse.getStreamsCycleTimes()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "STREAMS_CYCLE_TIMES error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("loading_timeout_strict", Integer.parseInt(playConfigResponse.getLoadingTimeoutStrict()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "LOADING_TIMEOUT_LOOSE error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("buffer_max_timeout_strict", Integer.parseInt(playConfigResponse.getBufferMaxTimeoutStrict()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_MAX_TIMEOUT_LOOSE error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("buffer_timeout_strict", Integer.parseInt(playConfigResponse.getBufferTimeoutStrict()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_COUNT_TIMEOUT_LOOSE error");
                        }
                        try {
                            // Converted from minutes to milliseconds in the same way as
                            // buffer_timeout_period.
                            PlayConfigManager.this.configStore.putLong("buffer_timeout_period_strict", Long.parseLong(playConfigResponse.getBufferTimeoutPeriodStrict()) * 60L * 1000L);
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "BUFFER_TIMEOUT_PERIOD_LOOSE error");
                        }
                        try {
                            PlayConfigManager.this.configStore.putInt("loading_repeat_times_strict", Integer.parseInt(playConfigResponse.getLoadingRepeatTimesStrict()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "LOADING_REPEAT_TIMES_STRICT error");
                        }
                        try {
                            // Read back by getShowHotDelay; a missing or bad value there leaves
                            // the 15000 default in effect.
                            PlayConfigManager.this.configStore.putLong("show_hot_delay", Long.parseLong(playConfigResponse.getShowHotDelay()));
                        } catch (NumberFormatException e) {
                            Logger.error("PlayConfig", "SHOW_HOT_DELAY error");
                        }
                        try {
                            // The string is stored without parsing; the broader catch covers any
                            // failure of the write, and both paths return null.
                            PlayConfigManager.this.configStore.putString("video_placeholder_url", playConfigResponse.getVideoPlaceholderUrl());
                            return null;
                        } catch (Exception e) {
                            Logger.error("PlayConfig", "VIDEO_PLACEHOLDER_URL error");
                            return null;
                        }
                    }
                }.execute(new Void[0]);
            }
        }

        @Override
        public void onFailure(Exception e) {
            Logger.errorWithThrowable("PlayConfig", "", e);
        }
    }

    /**
     * Private so the single INSTANCE is the only object.
     */
    private PlayConfigManager() {
    }

    public static PlayConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Context and configStore are set before the request is sent, because the callback writes
     * through configStore.
     */
    public void init(Context context) {
        this.context = context;
        this.configStore = new PrefsHelper(this.context, "PLAY_CONFIG");
        requestConfig();
    }

    private void requestConfig() {
        // Sends a JSON body naming the "playConfig" document and asks HttpHelper to parse the
        // reply into PlayConfigResponse.
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildPlayConfigRequest(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{\"document\":\"playConfig\"}")), PlayConfigResponse.class, new PlayConfigCallback());
    }

    public long getShowHotDelay() {
        // The null check covers calls made before init; 15000 is also returned when the key is
        // absent.
        if (this.configStore != null) {
            return this.configStore.getLong("show_hot_delay", 15000L);
        }
        return 15000L;
    }
}
