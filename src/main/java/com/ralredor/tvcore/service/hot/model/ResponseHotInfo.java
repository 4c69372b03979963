package com.ralredor.tvcore.service.hot.model;

import java.util.List;

/**
 * /api/tv/v1/hotchannels 返回值：{"data":[HotInfo...]}
 */
public class ResponseHotInfo {
    private List<HotInfo> data;

    public List<HotInfo> getData() {
        return data;
    }

    public void setData(List<HotInfo> data) {
        this.data = data;
    }
}
