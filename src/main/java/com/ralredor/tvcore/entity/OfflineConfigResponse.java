package com.ralredor.tvcore.entity;

/**
 * The "offlineConfig" document: texts and QR codes of the offline and login screens.
 */
public class OfflineConfigResponse {
    private String title;
    private String subtitle;
    private String closeTitle;
    private String closeSubtitle;
    private String closeData;
    private String closeOperateRegionQrCode;
    private String loginOperateRegionQrCode;
    private String loginOperateRegionTitle;
    private String loginRiskRegionQrCode;
    private String loginRiskRegionTitle;
    private String loginRiskUserQrCode;
    private String loginRiskUserTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCloseTitle() {
        return closeTitle;
    }

    public void setCloseTitle(String closeTitle) {
        this.closeTitle = closeTitle;
    }

    public String getCloseSubtitle() {
        return closeSubtitle;
    }

    public void setCloseSubtitle(String closeSubtitle) {
        this.closeSubtitle = closeSubtitle;
    }

    public String getCloseData() {
        return closeData;
    }

    public void setCloseData(String closeData) {
        this.closeData = closeData;
    }

    public String getCloseOperateRegionQrCode() {
        return closeOperateRegionQrCode;
    }

    public void setCloseOperateRegionQrCode(String closeOperateRegionQrCode) {
        this.closeOperateRegionQrCode = closeOperateRegionQrCode;
    }

    public String getLoginOperateRegionQrCode() {
        return loginOperateRegionQrCode;
    }

    public void setLoginOperateRegionQrCode(String loginOperateRegionQrCode) {
        this.loginOperateRegionQrCode = loginOperateRegionQrCode;
    }

    public String getLoginOperateRegionTitle() {
        return loginOperateRegionTitle;
    }

    public void setLoginOperateRegionTitle(String loginOperateRegionTitle) {
        this.loginOperateRegionTitle = loginOperateRegionTitle;
    }

    public String getLoginRiskRegionQrCode() {
        return loginRiskRegionQrCode;
    }

    public void setLoginRiskRegionQrCode(String loginRiskRegionQrCode) {
        this.loginRiskRegionQrCode = loginRiskRegionQrCode;
    }

    public String getLoginRiskRegionTitle() {
        return loginRiskRegionTitle;
    }

    public void setLoginRiskRegionTitle(String loginRiskRegionTitle) {
        this.loginRiskRegionTitle = loginRiskRegionTitle;
    }

    public String getLoginRiskUserQrCode() {
        return loginRiskUserQrCode;
    }

    public void setLoginRiskUserQrCode(String loginRiskUserQrCode) {
        this.loginRiskUserQrCode = loginRiskUserQrCode;
    }

    public String getLoginRiskUserTitle() {
        return loginRiskUserTitle;
    }

    public void setLoginRiskUserTitle(String loginRiskUserTitle) {
        this.loginRiskUserTitle = loginRiskUserTitle;
    }
}
