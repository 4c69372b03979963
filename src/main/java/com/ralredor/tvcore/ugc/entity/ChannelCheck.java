package com.ralredor.tvcore.ugc.entity;

/**
 * One stream check rule: ruleType 1 matches urls containing sourceUrl, 2 urls matching it as a
 * regular expression.
 */
public class ChannelCheck {
    private String sourceUrl;
    private int ruleType;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }
}
