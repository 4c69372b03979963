package com.ralredor.tvcore.riskuser.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

/**
 * getUserRiskUid 返回值：{"errcode":0,"data":{"riskUserFlag":"0"}}
 */
public class RiskUserInfoResponse extends BaseJson {
    private RiskUserInfo data;

    public RiskUserInfo getData() {
        return data;
    }

    public void setData(RiskUserInfo data) {
        this.data = data;
    }
}
