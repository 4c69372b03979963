package com.ralredor.newlive.tip.entity;

import java.util.List;

/**
 * 进入提示（"enterTip" 文档）
 */
public class EnterTip {

    /**
     * 开关类型，1：显示，2：不显示
     */
    private static final String SWITCH_TYPE_OPEN = "1";

    /**
     * All lists are parallel, index i of each describes one tip. showTime is in seconds.
     */
    private List<String> bgUrl;
    private List<String> iconUrl;
    private List<String> title;
    private List<String> subtitle;
    private List<String> tip;
    /**
     * 用户类型：1 未登录，2 未登录但有权益，3 已登录
     */
    private List<String> type;
    /**
     * 提示样式：1 退出登录，2 登录，3 临时金币过期，4 商品
     */
    private List<String> showType;
    private List<String> showTime;
    private List<String> taskCode;
    private String switchType;

    public List<String> getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(List<String> bgUrl) {
        this.bgUrl = bgUrl;
    }

    public List<String> getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(List<String> iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getTitle() {
        return title;
    }

    public void setTitle(List<String> title) {
        this.title = title;
    }

    public List<String> getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(List<String> subtitle) {
        this.subtitle = subtitle;
    }

    public List<String> getTip() {
        return tip;
    }

    public void setTip(List<String> tip) {
        this.tip = tip;
    }

    public List<String> getType() {
        return type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public List<String> getShowType() {
        return showType;
    }

    public void setShowType(List<String> showType) {
        this.showType = showType;
    }

    public List<String> getShowTime() {
        return showTime;
    }

    public void setShowTime(List<String> showTime) {
        this.showTime = showTime;
    }

    public List<String> getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(List<String> taskCode) {
        this.taskCode = taskCode;
    }

    public void setSwitchType(String switchType) {
        this.switchType = switchType;
    }

    /**
     * Only "1" counts as open.
     */
    public boolean isOpen() {
        return SWITCH_TYPE_OPEN.equals(switchType);
    }
}
