/*
 * Keeps a display mode per channel in the "DISPLAY_CONFIG" store, keyed by the decimal text of the
 * channel's hashCode. When a channel is null or has no entry, it falls back to the app-wide mode
 * from AppSettings. init must run before any lookup, and setChannel picks the channel that
 * getDisplayMode reports on.
 */
package com.ralredor.tvcore.config;

import android.content.Context;

import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.util.PrefsHelper;

public class ChannelDisplayConfig {
    private static ChannelDisplayConfig sInstance;
    private Channel mChannel;
    private PrefsHelper mPrefs;

    static {
        sInstance = new ChannelDisplayConfig();
    }

    private ChannelDisplayConfig() {
    }

    public static ChannelDisplayConfig getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.mPrefs = new PrefsHelper(context, "DISPLAY_CONFIG");
    }

    public void setChannel(Channel channel) {
        this.mChannel = channel;
    }

    public int getDisplayMode() {
        return getChannelDisplayMode(this.mChannel);
    }

    public int getChannelDisplayMode(Channel channel) {
        // Example: a channel whose hashCode is -42 is read under the key "-42". Channels with
        // equal hash codes share one entry.
        return channel == null ? AppSettings.getInstance().getDisplayMode() : this.mPrefs.getInt(channel.hashCode() + "", AppSettings.getInstance().getDisplayMode());
    }

    public void setChannelDisplayMode(Channel channel, int displayMode) {
        // A null channel or a negative mode is ignored, so any stored per-channel mode is zero or
        // more.
        if (channel != null && displayMode >= 0) {
            this.mPrefs.putInt(channel.hashCode() + "", displayMode);
        }
    }

    public void removeChannelDisplayMode(Channel channel) {
        if (channel != null) {
            this.mPrefs.removeKey(channel.hashCode() + "");
        }
    }

    public void clear() {
        this.mPrefs.clearAll();
    }

    public boolean hasData() {
        return this.mPrefs.hasAnyKey();
    }
}
