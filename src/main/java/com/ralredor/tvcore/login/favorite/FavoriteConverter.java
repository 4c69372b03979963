package com.ralredor.tvcore.login.favorite;

import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.login.favorite.entity.FavoriteInfo;

/**
 * Favorite keys are "id:name"; the id is the text before the first ':'.
 */
public class FavoriteConverter {

    public static String toKey(FavoriteInfo info) {
        return info.getChannelId() + ":" + info.getChannelName();
    }

    public static String toKey(Channel channel) {
        return channel.getId() + ":" + channel.getName();
    }

    /**
     * Null for a key without ':' or with an empty id.
     */
    public static FavoriteInfo fromKey(String key) {
        int index = key.indexOf(':');
        if (index <= 0) {
            return null;
        }
        FavoriteInfo info = new FavoriteInfo();
        info.setChannelId(key.substring(0, index));
        info.setChannelName(key.substring(index + 1));
        return info;
    }

    public static FavoriteInfo toFavoriteInfo(Channel channel) {
        FavoriteInfo info = new FavoriteInfo();
        info.setChannelId(channel.getId());
        info.setChannelName(channel.getName());
        return info;
    }
}
