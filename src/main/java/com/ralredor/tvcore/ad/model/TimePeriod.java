package com.ralredor.tvcore.ad.model;

/**
 * A daily time window, "HH:mm" to "HH:mm".
 */
public class TimePeriod {
    private String beginTime;
    private String endTime;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
