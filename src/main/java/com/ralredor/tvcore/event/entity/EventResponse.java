package com.ralredor.tvcore.event.entity;

/**
 * The "event" document: menu texts, QR codes and the equity tip pictures.
 */
public class EventResponse {
    private String menuCategoryTitle;
    private String freeMenuCategoryTitle;
    private String menuTitle;
    private String freeMenuTitle;
    private String menuSubtitle;
    private String freeMenuSubtitle;
    private String switchConfig;
    private String qrcode;
    private String centerQrCode;
    private String inviteCenterQrCode;
    private String centerBg;
    private String inviteCenterBg;
    private String equityTipBg;
    private String equityEndTipBg;
    private String equityTipDate;
    private String equityTipBtn;
    private String equityEndTipBtn;

    public String getMenuCategoryTitle() {
        return menuCategoryTitle;
    }

    public void setMenuCategoryTitle(String menuCategoryTitle) {
        this.menuCategoryTitle = menuCategoryTitle;
    }

    public String getFreeMenuCategoryTitle() {
        return freeMenuCategoryTitle;
    }

    public void setFreeMenuCategoryTitle(String freeMenuCategoryTitle) {
        this.freeMenuCategoryTitle = freeMenuCategoryTitle;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    public String getFreeMenuTitle() {
        return freeMenuTitle;
    }

    public void setFreeMenuTitle(String freeMenuTitle) {
        this.freeMenuTitle = freeMenuTitle;
    }

    public String getMenuSubtitle() {
        return menuSubtitle;
    }

    public void setMenuSubtitle(String menuSubtitle) {
        this.menuSubtitle = menuSubtitle;
    }

    public String getFreeMenuSubtitle() {
        return freeMenuSubtitle;
    }

    public void setFreeMenuSubtitle(String freeMenuSubtitle) {
        this.freeMenuSubtitle = freeMenuSubtitle;
    }

    public String getSwitchConfig() {
        return switchConfig;
    }

    public void setSwitchConfig(String switchConfig) {
        this.switchConfig = switchConfig;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getCenterQrCode() {
        return centerQrCode;
    }

    public void setCenterQrCode(String centerQrCode) {
        this.centerQrCode = centerQrCode;
    }

    public String getInviteCenterQrCode() {
        return inviteCenterQrCode;
    }

    public void setInviteCenterQrCode(String inviteCenterQrCode) {
        this.inviteCenterQrCode = inviteCenterQrCode;
    }

    public String getCenterBg() {
        return centerBg;
    }

    public void setCenterBg(String centerBg) {
        this.centerBg = centerBg;
    }

    public String getInviteCenterBg() {
        return inviteCenterBg;
    }

    public void setInviteCenterBg(String inviteCenterBg) {
        this.inviteCenterBg = inviteCenterBg;
    }

    public String getEquityTipBg() {
        return equityTipBg;
    }

    public void setEquityTipBg(String equityTipBg) {
        this.equityTipBg = equityTipBg;
    }

    public String getEquityEndTipBg() {
        return equityEndTipBg;
    }

    public void setEquityEndTipBg(String equityEndTipBg) {
        this.equityEndTipBg = equityEndTipBg;
    }

    public String getEquityTipDate() {
        return equityTipDate;
    }

    public void setEquityTipDate(String equityTipDate) {
        this.equityTipDate = equityTipDate;
    }

    public String getEquityTipBtn() {
        return equityTipBtn;
    }

    public void setEquityTipBtn(String equityTipBtn) {
        this.equityTipBtn = equityTipBtn;
    }

    public String getEquityEndTipBtn() {
        return equityEndTipBtn;
    }

    public void setEquityEndTipBtn(String equityEndTipBtn) {
        this.equityEndTipBtn = equityEndTipBtn;
    }
}
