/*
 * Holds the rules for taking a channel offline: the areas and markets it is off in, a strict
 * level, a channel to jump to and after what delay, a background picture, active time windows and
 * a recommended app. Apart from getRealStrict, the class only stores values through getters and
 * setters. getRealStrict lets the risk-user state from RiskUserManager override the stored strict
 * level. The constants give the allowed values for the offline type, the strict level, the show
 * type and the full-screen style.
 */
package com.ralredor.tvcore.entity;

import android.content.Context;

import com.ralredor.tvcore.riskuser.RiskUserManager;

import java.util.List;

public class OfflineProgram {
    private String channelId;
    private String name;
    private String offArea;
    private String offMarket;
    private int fullArea;
    private int strict;
    private String jumpChannelCode;
    private int jumpChannelDelayTime;
    private String bgPicUrl;
    private int fullMarket;
    private String countries;
    private OfflineRecommend recommend;
    private List<OfflineTime> programActiveTime;
    private int type;
    private int showType;
    /**
     * Starts at 0, which is neither FULL_SCREEN_STYLE_PIC nor FULL_SCREEN_STYLE_APK, so an object
     * that never had this set carries no full-screen style.
     */
    private int fullScreenStyle = 0;//全屏样式: 1全屏图片, 2全屏apk

    public static final int OFFLINE_TYPE_OPEN_REGION = 0 ;//地域开放
    public static final int OFFLINE_TYPE_OPERATION_REGION = 1;//运营地域
    public static final int OFFLINE_TYPE_RISK_REGION = 2;//风控地域
    public static final int OFFLINE_TYPE_RISK_USER = 3;//风控用户

    /**
     * These values share their range with strict, because getRealStrict returns TYPE_REAL in place
     * of the stored strict value.
     */
    public static final int TYPE_EXIT = 0;//退出
    public static final int TYPE_STRICT = 1;//严格限制
    public static final int TYPE_CHANE = 2;//换台
    public static final int TYPE_REAL = 3;//实时

    public static final int SHOW_TYPE_LOGIN = 1;//登录页
    public static final int SHOW_TYPE_DEFAULT = 2;

    public static final int FULL_SCREEN_STYLE_PIC = 1; //全屏图片
    public static final int FULL_SCREEN_STYLE_APK = 2;//全屏apk

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getFullArea() {
        return fullArea;
    }

    public int getStrict() {
        return strict;
    }

    /**
     * Asks RiskUserManager on every call, so the result can change without setStrict being called.
     * For example, strict=1 yields 3 (TYPE_REAL) while isRiskUser() is true, and 1 otherwise.
     */
    public int getRealStrict(Context context) {
        return RiskUserManager.getInstance(context).isRiskUser() == true ? TYPE_REAL : getStrict();
    }

    public void setStrict(int strict) {
        this.strict = strict;
    }

    public void setFullArea(int fullArea) {
        this.fullArea = fullArea;
    }

    public String getOffMarket() {
        return offMarket;
    }

    public void setOffMarket(String offMarket) {
        this.offMarket = offMarket;
    }

    public String getOffArea() {
        return offArea;
    }

    public void setOffArea(String offArea) {
        this.offArea = offArea;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OfflineTime> getProgramActiveTime() {
        return programActiveTime;
    }

    public void setProgramActiveTime(List<OfflineTime> programActiveTime) {
        this.programActiveTime = programActiveTime;
    }

    public int getFullMarket() {
        return fullMarket;
    }

    public void setFullMarket(int fullMarket) {
        this.fullMarket = fullMarket;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public OfflineRecommend getRecommend() {
        return recommend;
    }

    public void setRecommend(OfflineRecommend recommend) {
        this.recommend = recommend;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getJumpChannelCode() {
        return jumpChannelCode;
    }

    public void setJumpChannelCode(String jumpChannelCode) {
        this.jumpChannelCode = jumpChannelCode;
    }

    public int getJumpChannelDelayTime() {
        return jumpChannelDelayTime;
    }

    public void setJumpChannelDelayTime(int jumpChannelDelayTime) {
        this.jumpChannelDelayTime = jumpChannelDelayTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getFullScreenStyle() {
        return fullScreenStyle;
    }

    public void setFullScreenStyle(int fullScreenStyle) {
        this.fullScreenStyle = fullScreenStyle;
    }

    @Override
    public String toString() {
        // Lists only the fields up to the jump delay; type, showType, fullScreenStyle, countries,
        // recommend and the time windows are left out.
        return "OfflineProgram [channelId=" + channelId + ", name=" + name + ", offArea=" + offArea
                + ", offMarket=" + offMarket + ", fullArea=" + fullArea + ", strict=" + strict
                + ", jumpChannelCode=" + jumpChannelCode + ", jumpChannelDelayTime=" + jumpChannelDelayTime
                + "]";
    }
}
