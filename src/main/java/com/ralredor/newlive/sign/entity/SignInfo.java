/*
 * Plain mutable holder for sign-in state: day counters, an image string, an int sign flag, a
 * reward type code and a list of per-day SignRewardInfo entries, each of which carries its own
 * SignReward list.
 */
package com.ralredor.newlive.sign.entity;

import java.util.List;

public class SignInfo {
    public int conDay;
    public int currentDay;
    public String img;
    public int isSign;
    /**
     * The getter and setter pass this list by reference, so changes made through either are seen
     * by every holder; it stays null until set.
     */
    public List<SignRewardInfo> recentDays;
    public int rewardsType;

    public int getConDay() {
        return conDay;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    public String getImg() {
        return img;
    }

    public int getIsSign() {
        return isSign;
    }

    public List<SignRewardInfo> getRecentDays() {
        return recentDays;
    }

    public int getRewardsType() {
        return rewardsType;
    }

    /**
     * Only the exact value 1 counts as signed; 0, 2 or any other value gives false.
     */
    public boolean isSigned() {
        return isSign == 1;
    }

    public void setConDay(int conDay) {
        this.conDay = conDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public void setRecentDays(List<SignRewardInfo> recentDays) {
        this.recentDays = recentDays;
    }

    public void setRewardsType(int rewardsType) {
        this.rewardsType = rewardsType;
    }
}
