/*
 * Holds the time window, delivery type and tag codes shared by ad records. It answers whether an
 * ad is live at the current server time, and whether a directed ad targets logged-out or new users
 * by its tags.
 */
package com.ralredor.tvcore.ad.model;

import com.ralredor.tvcore.util.ServerTime;

import java.util.List;

public class BaseAd {
    public static final String TAG_UN_LOGIN = "unlogin";
    public static final String TAG_NEW_USER = "newuser";

    public static final int DELIVERY_TYPE_DIR = 1;
    public static final int DELIVERY_TYPE_UN_DIR = 2;

    protected long startTime;
    protected long endTime;
    // 投放的类型
    protected int deliveryType = DELIVERY_TYPE_UN_DIR;
    protected List<String> tagCode;

    public List<String> getTagCode() {
        return tagCode;
    }

    public void setTagCode(List<String> tagCode) {
        this.tagCode = tagCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * Both bounds are inclusive: with start 100 and end 200, server times 100 and 200 are both
     * valid, while 99 and 201 are not.
     */
    public boolean isValid() {
        long current = ServerTime.getServerTime();
        return startTime <= current && endTime >= current;
    }

    public boolean isLoginAd() {
        // Tags count only for directed delivery, so an ad left at the undirected default is never
        // a login or new-user ad even when its tags match.
        return deliveryType == DELIVERY_TYPE_DIR && tagCode != null && tagCode.contains(TAG_UN_LOGIN);
    }

    public boolean isNewUserAd() {
        return deliveryType == DELIVERY_TYPE_DIR && tagCode != null && tagCode.contains(TAG_NEW_USER);
    }
}
