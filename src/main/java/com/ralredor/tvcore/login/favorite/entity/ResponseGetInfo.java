package com.ralredor.tvcore.login.favorite.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

import java.util.List;

public class ResponseGetInfo extends BaseJson {
    private List<FavoriteAddInfo> data;

    public List<FavoriteAddInfo> getData() {
        return data;
    }

    public void setData(List<FavoriteAddInfo> data) {
        this.data = data;
    }
}
