package com.ralredor.tvcore.service.hot.model;

import java.util.List;

/**
 * A hot-channel tip: type 2 is shown after start, type 3 at the prompt times ("HH:mm").
 */
public class HotInfo {
    private int type;
    private List<String> promptTime;
    private String channelId;
    private String title;
    private String subTitle;
    private String imgUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getPromptTime() {
        return promptTime;
    }

    public void setPromptTime(List<String> promptTime) {
        this.promptTime = promptTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
