package com.ralredor.tvcore.ad.model;

import java.util.List;

/**
 * The right-side ad: its materials are shown in turn. Times are in milliseconds.
 */
public class AdRight {
    private List<AdRightMaterial> materials;
    // 首次显示前的延时
    private long delayTime;
    // 两轮之间的间隔
    private long interval;
    // 最多显示的轮数
    private int totalCount;

    public List<AdRightMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(List<AdRightMaterial> materials) {
        this.materials = materials;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
