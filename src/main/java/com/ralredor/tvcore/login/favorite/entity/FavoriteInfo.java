package com.ralredor.tvcore.login.favorite.entity;

/**
 * A favorite channel as the server keeps it: id and name.
 */
public class FavoriteInfo {
    private String channelId;
    private String channelName;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
