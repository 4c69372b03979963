/*
 * Keeps the latest channel-check data in a process-wide singleton and marks video streams as
 * limited according to it. Each update replaces the stored data and then filters the channels from
 * ChannelManager on a background task. List type 1 works as a whitelist, limiting every stream
 * whose URL matches no rule; type 2 works as a blacklist, limiting each stream that matches a
 * rule; any other type leaves streams untouched. This code only sets the limited flag and never
 * clears it.
 */
package com.ralredor.tvcore.ugc.channelcheck;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.epg.model.VideoStream;
import com.ralredor.tvcore.ugc.entity.ChannelCheck;
import com.ralredor.tvcore.ugc.entity.ChannelCheckData;

import java.util.List;

public class ChannelCheckManager {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ChannelCheckManager instance;
    private Context context;

    /**
     * Replaced as a whole by updateCheckData; the background task reads this field when it runs,
     * not a copy taken at scheduling time, so a later update can change what a pending task
     * applies.
     */
    private ChannelCheckData checkData;

    private ChannelCheckManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static ChannelCheckManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelCheckManager.class) {
                if (instance == null) {
                    instance = new ChannelCheckManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * The field is set before filtering because filterChannels reads it; passing null clears the
     * data, and filtering then does nothing.
     */
    public void updateCheckData(final ChannelCheckData data) {
        this.checkData = data;

        final List<Channel> channels = ChannelManager.getInstance().getAllChannels();
        filterChannels(channels);
    }

    /**
     * True only when data is present and its list type is 2, the blacklist case handled in
     * filterChannels.
     */
    public boolean isBlackMode() {
        if (checkData != null && checkData.getListType() == 2)
            return true;

        return false;
    }

    /**
     * Schedules work only when there is at least one channel, the list type is nonzero and the
     * rule list is non-empty. The lock covers only the scheduling; the filtering itself runs later
     * on a background thread.
     */
    public synchronized void filterChannels(final List<Channel> channels) {
        if (channels != null && channels.size() > 0
                && checkData != null && checkData.getListType() != 0
                && checkData.getList() != null && checkData.getList().size() > 0) {
            new BackgroundTask2<Void, Integer, Void>(){

                @Override
                protected Void doInBackground() {
                    List<ChannelCheck> checkList = checkData.getList();

                    // Checked again because checkData may have been replaced between scheduling
                    // and running.
                    if (checkList == null || checkList.size() <= 0)
                        return null;

                    switch (checkData.getListType()) {
                        case 1:
                            applyWhiteList(checkList, channels);
                            break;
                        case 2:
                            applyBlackList(checkList, channels);
                            break;
                        default:
                            break;
                    }

                    return null;
                }
            }.execute(new Void[0]);

        }
    }

    private boolean matchesRule(String url, List<ChannelCheck> rules) {
        if (TextUtils.isEmpty(url))
            return false;

        for (ChannelCheck rule : rules) {
            if (rule == null || TextUtils.isEmpty(rule.getSourceUrl()))
                continue;

            if (rule.getRuleType() == 1) {
                if (url.contains(rule.getSourceUrl().toLowerCase())) {
                    return true;
                }
            } else if (rule.getRuleType() == 2) {
                if (url.toLowerCase().matches(rule.getSourceUrl().toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Whitelist: a stream is limited unless its URL matches at least one rule; streams with a null
     * or empty URL are skipped and keep their current state.
     */
    private void applyWhiteList(List<ChannelCheck> checkList, List<Channel> channels) {
        Logger.debug("CheckManager", "white");

        for (Channel channel : channels) {
            if (channel == null || channel.getStreams() == null || channel.getStreams().size() <= 0)
                continue;

            for (VideoStream videoStream : channel.getStreams()) {
                if (videoStream == null || TextUtils.isEmpty(videoStream.getUrl()))
                    continue;

                Logger.debug("CheckManager", videoStream.getUrl());

                if (!matchesRule(videoStream.getUrl(), checkList)) {
                    videoStream.setLimited(true);
                }
            }
        }
    }

    /**
     * Blacklist: a stream is limited as soon as its URL matches any rule; all other streams keep
     * their current state.
     */
    private void applyBlackList(List<ChannelCheck> checkList, List<Channel> channels) {
        Logger.debug("CheckManager", "black");

        for (Channel channel : channels) {
            if (channel == null || channel.getStreams() == null || channel.getStreams().size() <= 0)
                continue;

            for (VideoStream videoStream : channel.getStreams()) {
                if (videoStream == null || TextUtils.isEmpty(videoStream.getUrl()))
                    continue;

                if (matchesRule(videoStream.getUrl(), checkList)) {
                    videoStream.setLimited(true);
                }
            }
        }
    }

}
