/*
 * Receives the channel rows and selected index to show, or a reset.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import com.ralredor.tvcore.epg.model.Channel;

import java.util.List;

public interface ChannelListView {
    void showChannels(int seleced, List<Channel> channels);

    void reset();
}
