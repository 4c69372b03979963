/*
 * Carries the placement id, a timestamp and the parsed Advertisement for one ad slot. It has no
 * parser, so whoever builds it fills these public fields directly.
 */
package com.ralrebex.sdk.ad.model;

import java.io.Serializable;

/**
 * 广告位信息
 */
public class AdPlacement implements Serializable {
    public long timeStamp; // 当前系统time
    public int placementId; // 广告位id
    public Advertisement advertisement;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AdPlacement{");
        sb.append("timeStamp=").append(timeStamp);
        sb.append(", placementId=").append(placementId);
        sb.append(", advertisement=").append(advertisement);
        sb.append('}');
        return sb.toString();
    }
}
