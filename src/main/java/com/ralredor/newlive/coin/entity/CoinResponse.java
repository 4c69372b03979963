package com.ralredor.newlive.coin.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

public class CoinResponse extends BaseJson {
    private CoinInfo data;

    public CoinInfo getData() {
        return data;
    }

    public void setData(CoinInfo data) {
        this.data = data;
    }
}
