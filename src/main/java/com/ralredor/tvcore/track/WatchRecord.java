/*
 * Holds one viewing span: a channel code string and start and end times in milliseconds, whose
 * difference computeStats treats as the watched duration.
 */
package com.ralredor.tvcore.track;

public class WatchRecord {
    // 当前收看开始播放时的系统毫秒数
    private long startTime;
    // 当前收看停止播放时的系统毫秒数
    private long endTime;
    // 频道的标识码，取自频道的 hashCode
    private String code;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
