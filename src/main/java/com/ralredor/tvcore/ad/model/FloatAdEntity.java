package com.ralredor.tvcore.ad.model;

import com.alibaba.fastjson.JSONObject;
import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.filecache.CacheEntry;

import java.util.List;

/**
 * The floating corner ad on the video. It is placed at position (1 top left, 2 bottom left,
 * 3 centre, 4 top right, 5 bottom right) with margins x, y; channelTag lists the channel tags it
 * is shown on (channelDeliveryType 1) or not shown on (2). Times are in milliseconds. A drainage
 * ad offers the app in jump, whose apk is cached under its md5.
 */
public class FloatAdEntity extends BaseAd implements CacheEntry {
    private String name;
    private int type;
    private String picUrl;
    private int deviceMask;
    private int x;
    private int y;
    private int width;
    private int height;
    private int position;
    private String channelTag;
    private int channelDeliveryType;
    private List<TimePeriod> deliveryTimeDaily;
    private int totalCount;
    private long interval;
    private long duration;
    private long delayTime;
    private boolean drainage;
    private boolean autoDownload;
    private JSONObject jump;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getDeviceMask() {
        return deviceMask;
    }

    public void setDeviceMask(int deviceMask) {
        this.deviceMask = deviceMask;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public int getChannelDeliveryType() {
        return channelDeliveryType;
    }

    public void setChannelDeliveryType(int channelDeliveryType) {
        this.channelDeliveryType = channelDeliveryType;
    }

    public List<TimePeriod> getDeliveryTimeDaily() {
        return deliveryTimeDaily;
    }

    public void setDeliveryTimeDaily(List<TimePeriod> deliveryTimeDaily) {
        this.deliveryTimeDaily = deliveryTimeDaily;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public boolean isDrainage() {
        return drainage;
    }

    public void setDrainage(boolean drainage) {
        this.drainage = drainage;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public JSONObject getJump() {
        return jump;
    }

    public void setJump(JSONObject jump) {
        this.jump = jump;
    }

    @Override
    public String getLabel() {
        return AdJumpHelper.getFileName(jump);
    }

    @Override
    public String getMd5() {
        return AdJumpHelper.getFileName(jump);
    }
}
