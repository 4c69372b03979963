/*
 * One day's entry for SignInfo.recentDays: a day number, an int sign flag and the list of rewards
 * for that day.
 */
package com.ralredor.newlive.sign.entity;

import java.util.List;

public class SignRewardInfo {
    public int day;
    public int isSign;
    public List<SignReward> rewards;

    public int getDay() {
        return day;
    }

    public int getIsSign() {
        return isSign;
    }

    public List<SignReward> getRewards() {
        return rewards;
    }

    /**
     * True only for isSign == 1, the same rule as SignInfo.isSigned; any other value reads as not
     * signed.
     */
    public boolean isSigned() {
        return isSign == 1;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public void setRewards(List<SignReward> rewards) {
        this.rewards = rewards;
    }
}
