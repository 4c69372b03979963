package com.ralredor.tvcore.ad.model;

/**
 * One material of the right-side ad: type 1 is the login QR (for users not logged in), type 2 an
 * image (for logged-in users). duration is in milliseconds.
 */
public class AdRightMaterial extends BaseAd {
    private int type;
    private String bgPicUrl;
    private long duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
