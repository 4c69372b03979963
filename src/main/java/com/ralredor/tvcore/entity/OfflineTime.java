package com.ralredor.tvcore.entity;

/**
 * One active period of an offline program, in server time ms; the end is exclusive.
 */
public class OfflineTime {
    private long startTime;
    private long endTime;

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
}
