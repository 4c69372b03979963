/*
 * Configuration for watch-task tips as parsed from the server. bgUrl, type, delayTime and showTime
 * are parallel lists: entry i's background, type, delay and show time sit at index i in each list.
 * Times are seconds held as strings, and callers parse them. Types "1" and "2" also travel as
 * parsed ints in handler messages.
 */
package com.ralredor.newlive.gw.entity;

import java.util.List;

/**
 * 观看任务提示
 */

public class WatchTaskTip {
    /**
     * 未登录
     */
    public static final String TYPE_NOT_LOGIN = "1";
    /**
     * 已登录，任务未完成
     */
    public static final String TYPE_LOGIN_WATCH = "2";
    /**
     * 已登录，任务完成
     */
    public static final String TYPE_LOGIN_COMPLETE = "3";

    /**
     * 开关类型，1：显示，2：不显示
     */
    private static final String SWITCH_TYPE_OPEN = "1";
    private static final String SWITCH_TYPE_CLOSE = "2";
    private List<String> bgUrl;
    /**
     * 提示类型 TYPE_XXX
     */
    private List<String> type;
    /**
     * 提示延迟时间 单位：s
     */
    private List<String> delayTime;
    /**
     * 提示展示时间 单位：s
     */
    private List<String> showTime;
    private String switchType;

    public List<String> getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(List<String> bgUrl) {
        this.bgUrl = bgUrl;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public List<String> getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(List<String> delayTime) {
        this.delayTime = delayTime;
    }

    public List<String> getShowTime() {
        return showTime;
    }

    public void setShowTime(List<String> showTime) {
        this.showTime = showTime;
    }

    public String getSwitchType() {
        return switchType;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    /**
     * Only exactly "1" counts as open; null or any other value, including "2", is closed.
     */
    public boolean isOpen() {
        return SWITCH_TYPE_OPEN.equals(switchType);
    }
}
