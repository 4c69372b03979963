package com.ralredor.tvcore.epg.model;

import android.text.TextUtils;

import com.ralredor.tvcore.model.ChannelGroupOuterClass;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel of the list. equals and hashCode use only id and name, so copies, channels that
 * stand in several categories and channels whose streams or import type changed stay equal, and
 * the hash (saved in prefs as CHANNEL_HASHCODE, the display config key and the frequent channel
 * codes) is the same in every run.
 */
public class Channel {
    /**
     * Ids of the placeholder rows the channel lists add in front of the channels.
     */
    public static final String CHANNEL_ID_EVENT = "tvlive_event_channel";
    public static final String CHANNEL_ID_LOGIN = "tvlive_login_channel";

    private String id;
    private String name;
    private int num;
    private int index;
    private String area;
    private String tagCode;
    private boolean vip;
    private int delayDay;
    private int deviceMask;
    private boolean timeShift;
    private String cornerImg;
    private String channelHd;
    private boolean thirdParty;
    private List<VideoStream> streams;
    /**
     * 0 for an official channel; set to 1 or 2 when custom streams are imported into it, 3 for
     * an alternate program and 4 for a channel taken down.
     */
    private int importType;
    private boolean appointment;
    private double totalWatching;

    public Channel() {
    }

    /**
     * The copy gets its own stream list holding the same streams.
     */
    public Channel(Channel channel) {
        this.id = channel.id;
        this.name = channel.name;
        this.num = channel.num;
        this.index = channel.index;
        this.area = channel.area;
        this.tagCode = channel.tagCode;
        this.vip = channel.vip;
        this.delayDay = channel.delayDay;
        this.deviceMask = channel.deviceMask;
        this.timeShift = channel.timeShift;
        this.cornerImg = channel.cornerImg;
        this.channelHd = channel.channelHd;
        this.thirdParty = channel.thirdParty;
        this.streams = channel.streams == null ? null : new ArrayList<>(channel.streams);
        this.importType = channel.importType;
        this.appointment = channel.appointment;
        this.totalWatching = channel.totalWatching;
    }

    public static Channel getChannelFromChannel(ChannelGroupOuterClass.Channel src) {
        Channel channel = new Channel();
        channel.id = src.getId();
        channel.name = src.getName();
        channel.num = src.getNum();
        channel.index = src.getIndex();
        channel.area = src.getArea();
        channel.tagCode = src.getTagCode();
        channel.vip = src.getVip();
        channel.delayDay = src.getDelayDay();
        channel.deviceMask = src.getDeviceMask();
        channel.timeShift = src.getTimeShift();
        channel.cornerImg = src.getCornerImg();
        channel.channelHd = src.getChannelHd();
        channel.thirdParty = src.getThirdParty();
        channel.streams = new ArrayList<>();
        for (ChannelGroupOuterClass.Stream stream : src.getStreamsList()) {
            channel.streams.add(new VideoStream(stream.getUrl()));
        }
        return channel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public int getIndex() {
        return index;
    }

    public String getArea() {
        return area;
    }

    public String getTagCode() {
        return tagCode;
    }

    public boolean isVip() {
        return vip;
    }

    public int getDelayDay() {
        return delayDay;
    }

    public int getDeviceMask() {
        return deviceMask;
    }

    public boolean canTimeShift() {
        return timeShift;
    }

    public String getCornerImg() {
        return cornerImg;
    }

    public String getChannelHd() {
        return channelHd;
    }

    public boolean isThirdParty() {
        return thirdParty;
    }

    public List<VideoStream> getStreams() {
        return streams;
    }

    public void setStreams(List<VideoStream> streams) {
        this.streams = streams;
    }

    /**
     * The first stream, or null when there is none.
     */
    public VideoStream getDefaultStream() {
        return streams == null || streams.isEmpty() ? null : streams.get(0);
    }

    public String getDefaultStreamUrl() {
        VideoStream stream = getDefaultStream();
        return stream == null ? null : stream.getUrl();
    }

    /**
     * Tags are comma-separated and must equal "adChannel" exactly.
     */
    public boolean isAdChannel() {
        if (!TextUtils.isEmpty(tagCode)) {
            for (String tag : tagCode.split(",")) {
                if ("adChannel".equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEventChannel() {
        return CHANNEL_ID_EVENT.equals(id);
    }

    public boolean isLoginChannel() {
        return CHANNEL_ID_LOGIN.equals(id);
    }

    public boolean isImport() {
        return importType != 0;
    }

    public void setImportType(int importType) {
        this.importType = importType;
    }

    public void setAppointment(boolean appointment) {
        this.appointment = appointment;
    }

    public void setTotalWatching(double totalWatching) {
        this.totalWatching = totalWatching;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        return TextUtils.equals(id, other.id) && TextUtils.equals(name, other.name);
    }

    /**
     * Built from String.hashCode only, so it is the same in every run.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (name != null ? name.hashCode() : 0);
    }
}
