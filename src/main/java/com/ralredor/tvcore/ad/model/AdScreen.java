package com.ralredor.tvcore.ad.model;

/**
 * The picture in the play bill: type 1 for users not logged in, type 2 for logged-in users.
 */
public class AdScreen extends BaseAd {
    private int type;
    private String picUrl;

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
}
