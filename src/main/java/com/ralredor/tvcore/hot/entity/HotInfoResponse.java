package com.ralredor.tvcore.hot.entity;

import java.util.List;

/**
 * /api/ralrebex/list 返回值：{"data":[HotChannel...]}
 */
public class HotInfoResponse {
    private List<HotChannel> data;

    public List<HotChannel> getData() {
        return data;
    }

    public void setData(List<HotChannel> data) {
        this.data = data;
    }
}
