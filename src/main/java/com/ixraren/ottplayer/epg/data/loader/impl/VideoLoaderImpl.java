package com.ixraren.ottplayer.epg.data.loader.impl;

import com.ixraren.ottplayer.epg.data.remote.OTTCarouselProgramListReader;
import com.ixraren.ottplayer.epg.data.remote.RemoteDataReaderListener;

import java.util.HashMap;

/**
 * 由Reader读取节目数据
 */
public class VideoLoaderImpl {

    public void getOTTCarouselProgramList(String channelId, RemoteDataReaderListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_id", channelId);
        read(params, listener);
    }

    /**
     * SDK频道(sid)的节目单，其余参数随请求保留
     */
    public void getOTTCarouselProgramListByFake(String isLive, String sid, String beginTime, String endTime,
                                                String startTime, String size, RemoteDataReaderListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_id", sid);
        params.put("isLive", isLive);
        params.put("begin_time", beginTime);
        params.put("end_time", endTime);
        params.put("start_time", startTime);
        params.put("size", size);
        read(params, listener);
    }

    private void read(HashMap<String, Object> params, RemoteDataReaderListener listener) {
        OTTCarouselProgramListReader reader = new OTTCarouselProgramListReader();
        reader.mParams = params;
        reader.listener = listener;
        reader.doRequest();
    }
}
