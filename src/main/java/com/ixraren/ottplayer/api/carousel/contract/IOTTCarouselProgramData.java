package com.ixraren.ottplayer.api.carousel.contract;

/**
 * 轮播节目单
 */
public interface IOTTCarouselProgramData {

    void getOTTCarouselProgramListInfo(int id, OTTCarouselInfoCallback carouselInfoCallback);

    void getOttSDkCarouseProgramListInfo(String isLive, String sid, String beginTime, String endTime,
                                         String start_time, String size, OTTCarouselInfoCallback carouselInfoCallback);
}
