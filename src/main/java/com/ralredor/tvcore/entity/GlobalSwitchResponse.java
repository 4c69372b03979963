package com.ralredor.tvcore.entity;

/**
 * The "switch_config" document. Every value is text, as GlobalSwitchConfig stores it.
 */
public class GlobalSwitchResponse {
    private String litiga_config;
    private String vod_config;
    private String searchShareCodeUrl;
    private String newCustomChannelShowType;
    private String demand_set;
    private String demand_play_record;
    private String timeShift;
    private String injectSwitch;
    private String injectDefaultSwitch;
    private String serCodeProbability;
    private String importType;
    private String customChannelStreamCount;
    private String customStreamPrivilegeSwitch;
    private String bigDataCacheReportType;
    private String contractUsContent;
    private String glideMemoryCache;
    private String changeDay;
    private String changeType;
    private String areaType;
    private String changeArea;
    private String changeData;

    public String getLitiga_config() {
        return litiga_config;
    }

    public void setLitiga_config(String litiga_config) {
        this.litiga_config = litiga_config;
    }

    public String getVod_config() {
        return vod_config;
    }

    public void setVod_config(String vod_config) {
        this.vod_config = vod_config;
    }

    public String getSearchShareCodeUrl() {
        return searchShareCodeUrl;
    }

    public void setSearchShareCodeUrl(String searchShareCodeUrl) {
        this.searchShareCodeUrl = searchShareCodeUrl;
    }

    public String getNewCustomChannelShowType() {
        return newCustomChannelShowType;
    }

    public void setNewCustomChannelShowType(String newCustomChannelShowType) {
        this.newCustomChannelShowType = newCustomChannelShowType;
    }

    public String getDemand_set() {
        return demand_set;
    }

    public void setDemand_set(String demand_set) {
        this.demand_set = demand_set;
    }

    public String getDemand_play_record() {
        return demand_play_record;
    }

    public void setDemand_play_record(String demand_play_record) {
        this.demand_play_record = demand_play_record;
    }

    public String getTimeShift() {
        return timeShift;
    }

    public void setTimeShift(String timeShift) {
        this.timeShift = timeShift;
    }

    public String getInjectSwitch() {
        return injectSwitch;
    }

    public void setInjectSwitch(String injectSwitch) {
        this.injectSwitch = injectSwitch;
    }

    public String getInjectDefaultSwitch() {
        return injectDefaultSwitch;
    }

    public void setInjectDefaultSwitch(String injectDefaultSwitch) {
        this.injectDefaultSwitch = injectDefaultSwitch;
    }

    public String getSerCodeProbability() {
        return serCodeProbability;
    }

    public void setSerCodeProbability(String serCodeProbability) {
        this.serCodeProbability = serCodeProbability;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getCustomChannelStreamCount() {
        return customChannelStreamCount;
    }

    public void setCustomChannelStreamCount(String customChannelStreamCount) {
        this.customChannelStreamCount = customChannelStreamCount;
    }

    public String getCustomStreamPrivilegeSwitch() {
        return customStreamPrivilegeSwitch;
    }

    public void setCustomStreamPrivilegeSwitch(String customStreamPrivilegeSwitch) {
        this.customStreamPrivilegeSwitch = customStreamPrivilegeSwitch;
    }

    public String getBigDataCacheReportType() {
        return bigDataCacheReportType;
    }

    public void setBigDataCacheReportType(String bigDataCacheReportType) {
        this.bigDataCacheReportType = bigDataCacheReportType;
    }

    public String getContractUsContent() {
        return contractUsContent;
    }

    public void setContractUsContent(String contractUsContent) {
        this.contractUsContent = contractUsContent;
    }

    public String getGlideMemoryCache() {
        return glideMemoryCache;
    }

    public void setGlideMemoryCache(String glideMemoryCache) {
        this.glideMemoryCache = glideMemoryCache;
    }

    public String getChangeDay() {
        return changeDay;
    }

    public void setChangeDay(String changeDay) {
        this.changeDay = changeDay;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getAreaType() {
        return areaType;
    }

    public void setAreaType(String areaType) {
        this.areaType = areaType;
    }

    public String getChangeArea() {
        return changeArea;
    }

    public void setChangeArea(String changeArea) {
        this.changeArea = changeArea;
    }

    public String getChangeData() {
        return changeData;
    }

    public void setChangeData(String changeData) {
        this.changeData = changeData;
    }
}
