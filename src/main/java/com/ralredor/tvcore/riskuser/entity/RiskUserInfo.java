package com.ralredor.tvcore.riskuser.entity;

/**
 * riskUserFlag "1" marks a risk user.
 */
public class RiskUserInfo {
    private String riskUserFlag;

    public String getRiskUserFlag() {
        return riskUserFlag;
    }

    public void setRiskUserFlag(String riskUserFlag) {
        this.riskUserFlag = riskUserFlag;
    }
}
