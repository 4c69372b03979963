package com.ixraren.ottplayer.epg;

/**
 * SDK接口地址
 */
public class UrlConfig {

    /** 轮播节目单，参数为频道id */
    public static String getOTTCarsouleProgramList() {
        return "http://epg-api.service.example/api/carousel/program/list?channel_id=%s";
    }

    /** SDK认证，参数为信号源id和channelKey */
    public static String getOttSdkAuthUrl() {
        return "http://gateway.service.example/api/sdk/auth?source=%s&channelKey=%s";
    }
}
