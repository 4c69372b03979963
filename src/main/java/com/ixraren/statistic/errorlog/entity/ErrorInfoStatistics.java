package com.ixraren.statistic.errorlog.entity;

/**
 * 一次广告或播放错误的上报内容
 */
public class ErrorInfoStatistics {

    public String adId;
    public String order;
    public String reason;
    public int btPos;
    public String cdnIp;
    public String vvid;
    public String category;
    public String extra;
    public String adType;
    public String errorDetail;
}
