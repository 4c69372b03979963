package com.ralredor.tvcore.ad.model;

import com.alibaba.fastjson.JSONObject;
import com.ralredor.tvcore.ad.AdJumpHelper;
import com.ralredor.tvcore.filecache.CacheEntry;

/**
 * The app promotion dialog: a picture and the app it offers (jump, read with AdJumpHelper). The
 * app's apk is cached under its md5.
 */
public class Drainage extends BaseAd implements CacheEntry {
    private String picUrl;
    private int deviceMask;
    private boolean autoDownload;
    private JSONObject jump;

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
