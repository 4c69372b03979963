package com.belviza.spider.crawler;

/**
 * Address parts that mark a LeTV stream (SpiderAgent.streamFrom).
 */
public class LetvUrlPrefixes {
    public static final String LETV_HOST = ".letv.com";
    public static final String LETV_LIVE_HOST = "live.letv";
    public static final String LETV_CDN_HOST = "letvcdn";
}
