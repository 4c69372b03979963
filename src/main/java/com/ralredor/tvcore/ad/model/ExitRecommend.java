package com.ralredor.tvcore.ad.model;

import com.ralredor.tvcore.filecache.CacheEntry;

import java.util.List;
import java.util.Objects;

/**
 * An ad of the exit prompt. type 1 is a single picture (bgPicUrl), type 2 a collection of
 * pictures (bgPicUrlList). jumpType: 0 none, 1 play jumpChannelId, 2 open the app jumpApkName,
 * whose apk (jumpApkUrl) is cached under jumpApkMd5.
 */
public class ExitRecommend extends BaseAd implements CacheEntry {
    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_COLLECTION = 2;

    private String name;
    private int type;
    private int deviceMask;
    private String bgPicUrl;
    private List<String> bgPicUrlList;
    private String iconUrl;
    private boolean showBtn;
    private String btnText;
    private String btnSubText;
    private String btnUpText;
    private String btnUpSubText;
    private int jumpType;
    private String jumpId;
    private String jumpChannelId;
    private String jumpApkName;
    private String jumpApkUrl;
    private String jumpApkMd5;
    private long jumpApkSize;
    private boolean autoDownload;
    // 换一换的天数
    private int changeDay;
    // 打开几次后算完成
    private int needOpenTimes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSingle() {
        return type == TYPE_SINGLE;
    }

    public boolean isCollection() {
        return type == TYPE_COLLECTION;
    }

    public int getDeviceMask() {
        return deviceMask;
    }

    public void setDeviceMask(int deviceMask) {
        this.deviceMask = deviceMask;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public List<String> getBgPicUrlList() {
        return bgPicUrlList;
    }

    public void setBgPicUrlList(List<String> bgPicUrlList) {
        this.bgPicUrlList = bgPicUrlList;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isShowBtn() {
        return showBtn;
    }

    public void setShowBtn(boolean showBtn) {
        this.showBtn = showBtn;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getBtnSubText() {
        return btnSubText;
    }

    public void setBtnSubText(String btnSubText) {
        this.btnSubText = btnSubText;
    }

    public String getBtnUpText() {
        return btnUpText;
    }

    public void setBtnUpText(String btnUpText) {
        this.btnUpText = btnUpText;
    }

    public String getBtnUpSubText() {
        return btnUpSubText;
    }

    public void setBtnUpSubText(String btnUpSubText) {
        this.btnUpSubText = btnUpSubText;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpId() {
        return jumpId;
    }

    public void setJumpId(String jumpId) {
        this.jumpId = jumpId;
    }

    public String getJumpChannelId() {
        return jumpChannelId;
    }

    public void setJumpChannelId(String jumpChannelId) {
        this.jumpChannelId = jumpChannelId;
    }

    public String getJumpApkName() {
        return jumpApkName;
    }

    public void setJumpApkName(String jumpApkName) {
        this.jumpApkName = jumpApkName;
    }

    public String getJumpApkUrl() {
        return jumpApkUrl;
    }

    public void setJumpApkUrl(String jumpApkUrl) {
        this.jumpApkUrl = jumpApkUrl;
    }

    public String getJumpApkMd5() {
        return jumpApkMd5;
    }

    public void setJumpApkMd5(String jumpApkMd5) {
        this.jumpApkMd5 = jumpApkMd5;
    }

    public long getJumpApkSize() {
        return jumpApkSize;
    }

    public void setJumpApkSize(long jumpApkSize) {
        this.jumpApkSize = jumpApkSize;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public int getChangeDay() {
        return changeDay;
    }

    public void setChangeDay(int changeDay) {
        this.changeDay = changeDay;
    }

    public int getNeedOpenTimes() {
        return needOpenTimes;
    }

    public void setNeedOpenTimes(int needOpenTimes) {
        this.needOpenTimes = needOpenTimes;
    }

    @Override
    public String getLabel() {
        return jumpApkMd5;
    }

    @Override
    public String getMd5() {
        return jumpApkMd5;
    }

    /**
     * Built from the ad's content, so it stays the same across runs: the show count is stored
     * under it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, type, bgPicUrl, jumpId, startTime, endTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ExitRecommend)) {
            return false;
        }
        ExitRecommend other = (ExitRecommend) obj;
        return type == other.type && startTime == other.startTime && endTime == other.endTime
                && Objects.equals(name, other.name) && Objects.equals(bgPicUrl, other.bgPicUrl)
                && Objects.equals(jumpId, other.jumpId);
    }
}
