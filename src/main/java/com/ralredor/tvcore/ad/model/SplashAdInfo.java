package com.ralredor.tvcore.ad.model;

import java.util.Map;

/**
 * The start-up picture. viewTime is in milliseconds; jumpType 1 plays jumpChannelId on OK. The
 * track values go to the plugin's splash-ad report.
 */
public class SplashAdInfo extends BaseAd {
    private String name;
    private String picUrl;
    private long viewTime;
    private int jumpType;
    private String jumpChannelId;
    private int trackType;
    private Map<String, String> trackParams;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpChannelId() {
        return jumpChannelId;
    }

    public void setJumpChannelId(String jumpChannelId) {
        this.jumpChannelId = jumpChannelId;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public Map<String, String> getTrackParams() {
        return trackParams;
    }

    public void setTrackParams(Map<String, String> trackParams) {
        this.trackParams = trackParams;
    }
}
